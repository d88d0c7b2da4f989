/*
 * Stand-in written for this project, replacing class x.j_2 of an obfuscated USB
 * serial library that cannot be had: the prober. It looks at the attached USB
 * devices and returns a driver (x.h_2) for each CDC-ACM serial device, i.e. one
 * with a data interface (USB_CLASS_CDC_DATA) holding bulk IN/OUT endpoints and
 * either an ACM control interface (USB_CLASS_COMM, subclass 2) or no other
 * USB_CLASS_COMM interface (so CDC ethernet devices are left out).
 */
package x;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class j_2 {
    private static final j_2 DEFAULT = new j_2();
    static final int SUBCLASS_ACM = 2;

    /** The default prober. */
    public static j_2 c() {
        return DEFAULT;
    }

    /** Drivers for the attached CDC-ACM devices. */
    public List<h_2> a(UsbManager usbManager) {
        List<h_2> drivers = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            h_2 driver = probe(device);
            if (driver != null) drivers.add(driver);
        }
        return drivers;
    }

    /** A driver for the device, or null if it is not a CDC-ACM device. */
    static h_2 probe(UsbDevice device) {
        UsbInterface control = null, data = null;
        boolean otherComm = false;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                if (intf.getInterfaceSubclass() == SUBCLASS_ACM) {
                    if (control == null) control = intf;
                } else otherComm = true;
            } else if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA
                    && data == null && i_2.bulkEndpoint(intf, UsbConstants.USB_DIR_IN) != null
                    && i_2.bulkEndpoint(intf, UsbConstants.USB_DIR_OUT) != null) {
                data = intf;
            }
        }
        if (data == null || (control == null && otherComm)) return null;
        return new h_2(device, control, data);
    }
}
