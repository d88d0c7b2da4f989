/*
 * Stand-in written for this project for the USB channel of the ADB library the app
 * was built with, which cannot be had: an ADB interface's USB channel, dressed as a
 * java.net.Socket so com.tananaev.adblib.AdbConnection (which only takes a
 * Socket) can use it. Its streams do bulk transfers on the interface's bulk
 * IN/OUT endpoints; close() releases the interface and closes the connection.
 * AdbConnection uses only getInputStream, getOutputStream, setTcpNoDelay and close.
 */
package adb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class UsbChannel extends Socket {
    private static final int HEADER = 24;          // ADB message header length
    private static final int READ_POLL_MS = 500;   // reads poll so close() can end the reader
    private static final int WRITE_TIMEOUT_MS = 5000;
    private static final int CHUNK = 16384;        // max bulk transfer before API 28

    private final UsbDeviceConnection conn;
    private final UsbInterface intf;
    private UsbEndpoint epIn, epOut;
    private volatile boolean closed;

    private final InputStream in = new InputStream() {
        private final byte[] buf = new byte[CHUNK];
        private int pos, len;

        @Override
        public int read() throws IOException {
            byte[] b = new byte[1];
            return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int n) throws IOException {
            if (n == 0) return 0;
            while (pos >= len) {
                if (closed) return -1;
                long t0 = System.currentTimeMillis();
                int r = conn.bulkTransfer(epIn, buf, 0, buf.length, READ_POLL_MS);
                if (r > 0) {
                    pos = 0;
                    len = r;
                } else if (r < 0 && !closed && System.currentTimeMillis() - t0 < READ_POLL_MS / 2) {
                    throw new IOException("USB bulk read failed");  // failed at once: not a timeout
                }
            }
            int k = Math.min(n, len - pos);
            System.arraycopy(buf, pos, b, off, k);
            pos += k;
            return k;
        }
    };

    private final OutputStream out = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        // adblib writes one whole message per call; the header goes in its own
        // transfer and the payload after it, as adbd expects over USB.
        @Override
        public void write(byte[] b, int off, int n) throws IOException {
            int h = Math.min(n, HEADER);
            send(b, off, h);
            for (int p = h; p < n; p += CHUNK) send(b, off + p, Math.min(CHUNK, n - p));
        }

        private void send(byte[] b, int off, int n) throws IOException {
            while (n > 0) {
                if (closed) throw new IOException("USB channel closed");
                int r = conn.bulkTransfer(epOut, b, off, n, WRITE_TIMEOUT_MS);
                if (r <= 0) throw new IOException("USB bulk write failed");
                off += r;
                n -= r;
            }
        }
    };

    public UsbChannel(UsbDeviceConnection conn, UsbInterface intf) {
        this.conn = conn;
        this.intf = intf;
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
            if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                if (epIn == null) epIn = ep;
            } else if (epOut == null) epOut = ep;
        }
        if (epIn == null || epOut == null)
            throw new IllegalArgumentException("interface has no bulk IN/OUT endpoints");
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (closed) throw new IOException("USB channel closed");
        return in;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (closed) throw new IOException("USB channel closed");
        return out;
    }

    @Override
    public void setTcpNoDelay(boolean on) {
    }

    @Override
    public boolean isConnected() {
        return !closed;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public synchronized void close() {
        if (closed) return;
        closed = true;
        conn.releaseInterface(intf);
        conn.close();
    }
}
