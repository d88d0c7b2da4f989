/*
 * Stand-in written for this project for UsbSerialDriver of the USB serial library
 * usb-serial-for-android (com.hoho.android.usbserial), which no package registry
 * here serves: the CDC-ACM driver of one device, made by the prober
 * (UsbSerialProber). It has a single port (UsbSerialPort).
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import java.util.Collections;
import java.util.List;

public class UsbSerialDriver {
    private final UsbDevice device;
    private final List<UsbSerialPort> ports;

    UsbSerialDriver(UsbDevice device, UsbInterface control, UsbInterface data) {
        this.device = device;
        this.ports = Collections.singletonList(new UsbSerialPort(control, data));
    }

    /** The USB device. */
    public UsbDevice getDevice() {
        return device;
    }

    /** Its ports (one). */
    public List<UsbSerialPort> getPorts() {
        return ports;
    }
}
