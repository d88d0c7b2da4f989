/*
 * Stand-in written for this project, replacing class y.a_2 of an obfuscated USB
 * serial library that cannot be had: the read loop of a port. Run it on a thread;
 * it reads the port and hands each non-empty read to the listener until d() stops
 * it, or until a read fails (then onRunError, unless it was stopped).
 */
package y;

import java.util.Arrays;

public class a_2 implements Runnable {
    private static final int READ_TIMEOUT_MS = 200;

    public interface a_3 {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private final x.i_2 port;
    private final a_3 listener;
    private final byte[] buf = new byte[4096];
    private volatile boolean stopped;

    public a_2(x.i_2 port, a_3 listener) {
        this.port = port;
        this.listener = listener;
    }

    /** Stops the loop after the read in progress. */
    public void d() {
        stopped = true;
    }

    @Override
    public void run() {
        try {
            while (!stopped) {
                int n = port.read(buf, READ_TIMEOUT_MS);
                if (n > 0 && !stopped) listener.onNewData(Arrays.copyOf(buf, n));
            }
        } catch (Exception e) {
            if (!stopped) listener.onRunError(e);
        }
    }
}
