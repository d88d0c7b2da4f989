/*
 * Serializes a device and its interfaces into one buffer, with the device header first and then
 * each interface in array order.
 */
package org.elvavex.usbip.server;

import java.nio.ByteBuffer;

import org.elvavex.usbip.server.protocol.UsbIpDevice;
import org.elvavex.usbip.server.protocol.UsbIpInterface;

public class UsbDeviceInfo {
    public UsbIpDevice dev;
    public UsbIpInterface[] interfaces;

    public int getWireSize() {
        // The size grows by 4 bytes per interface, so 2 interfaces give 320 bytes.
        return 312 + dev.bNumInterfaces * 4;
    }

    public byte[] serialize() {
        byte[] header = dev.serialize();
        ByteBuffer bb = ByteBuffer.allocate(getWireSize());

        // If the parts written are longer than getWireSize, put throws BufferOverflowException.
        bb.put(header);
        for (UsbIpInterface iface : interfaces) {
            bb.put(iface.serialize());
        }

        return bb.array();
    }
}
