/*
 * Stand-in written for this project for SerialInputOutputManager of the USB serial
 * library usb-serial-for-android (com.hoho.android.usbserial), which no package
 * registry here serves: the read loop of a port. Run it on a thread; it reads the
 * port and hands each non-empty read to the listener until stop() stops it, or until
 * a read fails (then onRunError, unless it was stopped).
 */
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.util.Arrays;

public class SerialInputOutputManager implements Runnable {
    private static final int READ_TIMEOUT_MS = 200;

    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private final UsbSerialPort port;
    private final Listener listener;
    private final byte[] buf = new byte[4096];
    private volatile boolean stopped;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    /** Stops the loop after the read in progress. */
    public void stop() {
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
