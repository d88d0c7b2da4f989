/*
 * Stand-in written for this project, replacing class w.h_2 of an obfuscated ADB
 * library that cannot be had: the Base64 encoder adblib needs for the public key
 * (android.util.Base64, no line wrapping).
 */
package w;

import android.util.Base64;

import com.tananaev.adblib.AdbBase64;

public class h_2 implements AdbBase64 {
    @Override
    public String encodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
