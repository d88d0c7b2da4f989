/*
 * Stand-in written for this project, replacing class w.c_2 of an obfuscated ADB
 * library that cannot be had: an ADB connection over a USB channel (w.i_2), a thin
 * wrapper over com.tananaev.adblib.AdbConnection (create s, connect r, open u).
 */
package w;

import com.tananaev.adblib.AdbConnection;

import java.io.Closeable;
import java.io.IOException;

public class c_2 implements Closeable {
    private final AdbConnection conn;

    private c_2(AdbConnection conn) {
        this.conn = conn;
    }

    /** Creates an ADB connection over the channel, authenticating with the key pair. */
    public static c_2 s(i_2 channel, d_2 key) throws IOException {
        return new c_2(AdbConnection.create(channel, key.crypto));
    }

    /** Connects (and authenticates); blocks until the device accepts. */
    public void r() throws IOException, InterruptedException {
        conn.connect();
    }

    /** Opens a stream to a service such as "shell:ls" or "tcpip:5555". */
    public g_2 u(String dest) throws IOException, InterruptedException {
        return new g_2(conn.open(dest));
    }

    @Override
    public void close() throws IOException {
        conn.close();
    }
}
