package com.elrino;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * A USB device's far side: bulk IN reads take from {@link #in} as it was when the connection was
 * opened, bulk OUT writes go to {@link #out}. {@link #clear()} gives the next connections a new
 * queue, so a read loop still ending from an earlier test never takes a later test's bytes.
 */
@Implements(UsbDeviceConnection.class)
public class FakeUsbConnection extends ShadowUsbDeviceConnection {
    static volatile LinkedBlockingQueue<byte[]> in = new LinkedBlockingQueue<>();
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    static volatile int baud;  // from the last SET_LINE_CODING
    private final LinkedBlockingQueue<byte[]> farIn = in;

    static void clear() {
        in = new LinkedBlockingQueue<>();
        out.reset();
        baud = 0;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint ep, byte[] buf, int off, int len, int timeout) {
        if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
            out.write(buf, off, len);
            return len;
        }
        try {
            byte[] b = farIn.poll(timeout, TimeUnit.MILLISECONDS);
            if (b == null) return -1;
            System.arraycopy(b, 0, buf, off, b.length);
            return b.length;
        } catch (InterruptedException e) {
            return -1;
        }
    }

    @Implementation
    protected int controlTransfer(int type, int req, int value, int index, byte[] buf, int len, int timeout) {
        if (req == 0x20) baud = (buf[0] & 0xff) | (buf[1] & 0xff) << 8 | (buf[2] & 0xff) << 16 | buf[3] << 24;
        return len;
    }

    @Implementation
    protected int getFileDescriptor() {
        return 42;
    }
}
