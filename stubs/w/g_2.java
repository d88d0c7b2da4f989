/*
 * Stand-in written for this project, replacing class w.g_2 of an obfuscated ADB
 * library that cannot be had: one ADB stream, a thin wrapper over
 * com.tananaev.adblib.AdbStream (closed? h, read j).
 */
package w;

import com.tananaev.adblib.AdbStream;

import java.io.IOException;

public class g_2 {
    private final AdbStream stream;

    g_2(AdbStream stream) {
        this.stream = stream;
    }

    /** True once the stream is closed. */
    public boolean h() {
        return stream.isClosed();
    }

    /** Reads the next payload; blocks until one arrives, throws once the stream is closed. */
    public byte[] j() throws IOException, InterruptedException {
        return stream.read();
    }
}
