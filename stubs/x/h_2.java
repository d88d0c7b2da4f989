/*
 * Stand-in written for this project, replacing class x.h_2 of an obfuscated USB
 * serial library that cannot be had: the CDC-ACM driver of one device, made by
 * the prober x.j_2. It has a single port (x.i_2).
 */
package x;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import java.util.Collections;
import java.util.List;

public class h_2 {
    private final UsbDevice device;
    private final List<i_2> ports;

    h_2(UsbDevice device, UsbInterface control, UsbInterface data) {
        this.device = device;
        this.ports = Collections.singletonList(new i_2(control, data));
    }

    /** The USB device. */
    public UsbDevice a() {
        return device;
    }

    /** Its ports (one). */
    public List<i_2> b() {
        return ports;
    }
}
