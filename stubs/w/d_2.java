/*
 * Stand-in written for this project, replacing class w.d_2 of an obfuscated ADB
 * library that cannot be had: the ADB RSA key pair, a thin wrapper over
 * com.tananaev.adblib.AdbCrypto (load d, generate b, save e).
 */
package w;

import com.tananaev.adblib.AdbCrypto;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

public class d_2 {
    final AdbCrypto crypto;

    private d_2(AdbCrypto crypto) {
        this.crypto = crypto;
    }

    /** Loads a key pair saved by e(). */
    public static d_2 d(h_2 base64, File priv, File pub) throws IOException, GeneralSecurityException {
        return new d_2(AdbCrypto.loadAdbKeyPair(base64, priv, pub));
    }

    /** Generates a new key pair. */
    public static d_2 b(h_2 base64) throws GeneralSecurityException {
        return new d_2(AdbCrypto.generateAdbKeyPair(base64));
    }

    /** Saves the key pair to the two files. */
    public void e(File priv, File pub) throws IOException {
        crypto.saveAdbKeyPair(priv, pub);
    }
}
