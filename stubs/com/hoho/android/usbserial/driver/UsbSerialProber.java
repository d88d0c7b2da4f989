/*
 * Stand-in written for this project for UsbSerialProber of the USB serial library
 * usb-serial-for-android (com.hoho.android.usbserial), which no package registry
 * here serves: the prober. It looks at the attached USB devices and returns a driver
 * (UsbSerialDriver) for each CDC-ACM serial device, i.e. one with a data interface
 * (USB_CLASS_CDC_DATA) holding bulk IN/OUT endpoints and either an ACM control
 * interface (USB_CLASS_COMM, subclass 2) or no other USB_CLASS_COMM interface (so
 * CDC ethernet devices are left out).
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {
    private static final UsbSerialProber DEFAULT = new UsbSerialProber();
    static final int SUBCLASS_ACM = 2;

    /** The default prober. */
    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    /** Drivers for the attached CDC-ACM devices. */
    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            UsbSerialDriver driver = probe(device);
            if (driver != null) drivers.add(driver);
        }
        return drivers;
    }

    /** A driver for the device, or null if it is not a CDC-ACM device. */
    static UsbSerialDriver probe(UsbDevice device) {
        UsbInterface control = null, data = null;
        boolean otherComm = false;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                if (intf.getInterfaceSubclass() == SUBCLASS_ACM) {
                    if (control == null) control = intf;
                } else otherComm = true;
            } else if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA
                    && data == null && UsbSerialPort.bulkEndpoint(intf, UsbConstants.USB_DIR_IN) != null
                    && UsbSerialPort.bulkEndpoint(intf, UsbConstants.USB_DIR_OUT) != null) {
                data = intf;
            }
        }
        if (data == null || (control == null && otherComm)) return null;
        return new UsbSerialDriver(device, control, data);
    }
}
