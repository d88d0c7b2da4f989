/*
 * Stand-in written for this project for UsbSerialPort of the USB serial library usb-
 * serial-for-android (com.hoho.android.usbserial), which no package registry here
 * serves: the port of a CDC-ACM device. open claims the control and data interfaces
 * and finds the bulk endpoints; write and read are bulk transfers; setParameters
 * sets baud rate and framing with the CDC SET_LINE_CODING request; close releases
 * the interfaces (the caller closes the UsbDeviceConnection).
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

public class UsbSerialPort {
    private static final int REQTYPE_HOST_TO_INTERFACE = 0x21;  // class request, to interface
    private static final int SET_LINE_CODING = 0x20;
    private static final int CONTROL_TIMEOUT_MS = 5000;
    private static final int CHUNK = 16384;                     // max bulk transfer before API 28

    private final UsbInterface control;   // null for a data-only device
    private final UsbInterface data;
    private volatile UsbDeviceConnection conn;
    private UsbEndpoint epIn, epOut;

    UsbSerialPort(UsbInterface control, UsbInterface data) {
        this.control = control;
        this.data = data;
    }

    static UsbEndpoint bulkEndpoint(UsbInterface intf, int dir) {
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == dir) return ep;
        }
        return null;
    }

    /** Opens the port on the connection. */
    public void open(UsbDeviceConnection connection) throws IOException {
        if (conn != null) throw new IOException("port already open");
        if (connection == null) throw new IOException("no connection");
        if (control != null && !connection.claimInterface(control, true))
            throw new IOException("cannot claim control interface");
        if (!connection.claimInterface(data, true)) {
            if (control != null) connection.releaseInterface(control);
            throw new IOException("cannot claim data interface");
        }
        epIn = bulkEndpoint(data, UsbConstants.USB_DIR_IN);
        epOut = bulkEndpoint(data, UsbConstants.USB_DIR_OUT);
        if (epIn == null || epOut == null) {
            connection.releaseInterface(data);
            if (control != null) connection.releaseInterface(control);
            throw new IOException("no bulk endpoints");
        }
        conn = connection;
    }

    /** Releases the interfaces; the port can be opened again. */
    public void close() {
        UsbDeviceConnection c = conn;
        if (c == null) return;
        conn = null;
        c.releaseInterface(data);
        if (control != null) c.releaseInterface(control);
    }

    /** Writes all of src; returns the byte count written. */
    public int write(byte[] src, int timeoutMs) throws IOException {
        UsbDeviceConnection c = openConn();
        int off = 0;
        while (off < src.length) {
            int r = c.bulkTransfer(epOut, src, off, Math.min(CHUNK, src.length - off), timeoutMs);
            if (r <= 0) throw new IOException("write failed after " + off + " of " + src.length + " bytes");
            off += r;
        }
        return off;
    }

    /** Reads into dest; returns the byte count, 0 on timeout. */
    public int read(byte[] dest, int timeoutMs) throws IOException {
        UsbDeviceConnection c = openConn();
        long t0 = System.currentTimeMillis();
        int r = c.bulkTransfer(epIn, dest, 0, Math.min(CHUNK, dest.length), timeoutMs);
        if (r >= 0) return r;
        // bulkTransfer gives -1 for both a timeout and an error: an error comes back at once.
        if (timeoutMs > 0 && System.currentTimeMillis() - t0 >= timeoutMs / 2) return 0;
        throw new IOException("read failed");
    }

    /**
     * Sets the line coding: baud rate, data bits (5..8), stop bits (1, 2, or 3 for
     * 1.5) and parity (0 none, 1 odd, 2 even, 3 mark, 4 space).
     */
    public void setParameters(int baud, int dataBits, int stopBits, int parity) throws IOException {
        UsbDeviceConnection c = openConn();
        if (baud <= 0) throw new IllegalArgumentException("bad baud rate " + baud);
        if (dataBits < 5 || dataBits > 8) throw new IllegalArgumentException("bad data bits " + dataBits);
        if (parity < 0 || parity > 4) throw new IllegalArgumentException("bad parity " + parity);
        byte format;
        switch (stopBits) {
            case 1: format = 0; break;
            case 3: format = 1; break;
            case 2: format = 2; break;
            default: throw new IllegalArgumentException("bad stop bits " + stopBits);
        }
        if (control == null) return;  // data-only device: nothing to tell it
        byte[] coding = {(byte) baud, (byte) (baud >> 8), (byte) (baud >> 16), (byte) (baud >> 24),
                format, (byte) parity, (byte) dataBits};
        int r = c.controlTransfer(REQTYPE_HOST_TO_INTERFACE, SET_LINE_CODING, 0, control.getId(),
                coding, coding.length, CONTROL_TIMEOUT_MS);
        if (r < 0) throw new IOException("SET_LINE_CODING failed");
    }

    private UsbDeviceConnection openConn() throws IOException {
        UsbDeviceConnection c = conn;
        if (c == null) throw new IOException("port not open");
        return c;
    }
}
