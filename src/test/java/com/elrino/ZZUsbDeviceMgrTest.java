/*
 * Drives ZZUsbDeviceMgr in Robolectric against fake USB devices. It checks device listing and tty
 * link numbering as devices attach and detach, the byte flow through a pty or a TCP client, the
 * line settings, unmapping, and mapping that fails. Each test builds its own devices with attach,
 * then reads results from return values, from files under the temporary directory, from the
 * droidvm log and from FakeUsbConnection's static in, out and baud fields.
 */
package com.elrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ZZUsbDeviceMgrTest {
    /**
     * Device paths: A and B are attached as serial devices, C as a vendor-class one in each test
     * that uses it.
     */
    static final String A = "/dev/bus/usb/001/002", B = "/dev/bus/usb/001/003", C = "/dev/bus/usb/001/004";
    /**
     * Matches the vendor 0x1234, product 0x5678, manufacturer "Acme" and product name "Serial
     * Thing" that attach gives, with the space written as an underscore; C's expected name ends in
     * "Disk" the same way.
     */
    static final String SHORT = "usb_V0x1234_P0x5678_D0_Acme_Serial_Thing";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Activity activity;
    UsbManager usb;
    File dir;

    @Before
    public void setUp() throws IOException {
        // FakeUsbConnection's state is static, so it is reset here or bytes and baud from an
        // earlier test would leak into the next.
        FakeUsbConnection.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        usb = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        dir = tmp.getRoot();
        // The config directory must exist before a test writes a per-device settings file into it.
        new File(dir, "ipc/serial_by-id/config").mkdirs();
    }

    /** Attaches a CDC-ACM serial device, or a vendor-class one. */
    UsbDevice attach(String name, boolean serial) {
        // A class-2, subclass-2 interface (CDC ACM control) with one interrupt IN endpoint.
        UsbInterface comm = new UsbInterface(0, 0, "comm", 2, 2, 1);
        comm.setEndpoints(new Parcelable[]{new UsbEndpoint(0x83, 3, 8, 16)});
        // Class 0x0A is CDC data, which the prober accepts; 0xFF is vendor-specific, so such a
        // device gets no serial driver.
        UsbInterface data = new UsbInterface(1, 0, "data", serial ? 0x0A : 0xFF, 0, 0);
        data.setEndpoints(new Parcelable[]{new UsbEndpoint(0x02, 2, 64, 0), new UsbEndpoint(0x81, 2, 64, 0)});
        UsbConfiguration cfg = new UsbConfiguration(1, "cfg", 0x80, 50);
        cfg.setInterfaces(serial ? new Parcelable[]{comm, data} : new Parcelable[]{data});
        UsbDevice d = new UsbDevice.Builder(name, 0x1234, 0x5678, 0, 0, 0, "Acme", serial ? "Serial Thing" : "Disk",
                "1.0", new UsbConfiguration[]{cfg}, "SN1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        // The true grants the app permission for the device; the permission test revokes it
        // afterwards.
        shadowOf(usb).addOrUpdateUsbDevice(d, true);
        return d;
    }

    void broadcast(String action, UsbDevice d) {
        activity.sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, d));
        // Running the main looper makes the registered receivers handle the intent before the test
        // checks anything.
        shadowOf(activity.getMainLooper()).idle();
    }

    /**
     * Returns, in log order, each droidvm message that starts with "otglnk".
     */
    static List<String> links() {
        return ShadowLog.getLogsForTag("droidvm").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("otglnk")).collect(Collectors.toList());
    }

    /**
     * readFully blocks until n bytes arrive, so it runs on another thread with a 10 s limit. A
     * stalled pty then fails the test instead of hanging it, and an IOException comes back as text
     * for the assertion to show.
     */
    static String read(InputStream in, int n) throws Exception {
        return CompletableFuture.supplyAsync(() -> {
            try {
                byte[] b = new byte[n];
                new DataInputStream(in).readFully(b);
                return new String(b);
            } catch (IOException e) {
                return e.toString();
            }
        }).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void listsDevicesLinksSerialOnesAndForgetsDetachedOnes() throws Exception {
        UsbDevice a = attach(A, true);
        attach(C, false);
        ZZUsbDeviceMgr mgr = new ZZUsbDeviceMgr(activity, dir.getPath());
        mgr.start_monitor();
        // Each line is "path,short name"; comparing sets ignores the order of the lines.
        assertEquals(Set.of(A + "," + SHORT, C + ",usb_V0x1234_P0x5678_D0_Acme_Disk"),
                Set.of(mgr.getdevices().split("\n")));
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, attach(B, true));
        // The two serial devices got ttyUSB0 and ttyUSB1; the vendor-class C got none.
        assertEquals(List.of("otglnk /dev/ttyUSB0", "otglnk /dev/ttyUSB1"), links());

        // Unplugged (gone from the manager's list, as on a phone): forgotten, its number free again.
        shadowOf(usb).removeUsbDevice(a);
        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, a);
        // After the detach the manager no longer knows A, so unmapping it fails.
        assertEquals(" fail to unmap\n", mgr.unmap(A));
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, attach("/dev/bus/usb/001/005", true));
        // The third link reuses ttyUSB0, the number A gave up.
        assertEquals("otglnk /dev/ttyUSB0", links().get(2));
        mgr.stop_monitor();
    }

    @Test
    public void otgmapCarriesBytesBetweenDeviceAndPty() throws Exception {
        attach(A, true);
        ZZUsbDeviceMgr mgr = new ZZUsbDeviceMgr(activity, dir.getPath());
        String pts = mgr.maptovm("otgmap", A, "", -1);
        Path byId = dir.toPath().resolve("ipc/serial_by-id/" + SHORT), tty = dir.toPath().resolve("ipc/ttyUSB0");
        assertEquals(pts, Files.readSymbolicLink(byId).toString());
        assertEquals("./serial_by-id/" + SHORT, Files.readSymbolicLink(tty).toString());
        // The pty is opened twice, once to read what the device sends and once to write to it.
        try (FileInputStream in = new FileInputStream(pts); FileOutputStream out = new FileOutputStream(pts)) {
            FakeUsbConnection.in.add("from device".getBytes());
            assertEquals("from device", read(in, 11));
            out.write("to device".getBytes());
            Wait.until(() -> FakeUsbConnection.out.toString().equals("to device"));
            // The first field of the settings string, 115200, is the rate the fake connection ends
            // up with.
            assertEquals(0, mgr.cfg(A, "115200,8,1,0"));
            assertEquals(115200, FakeUsbConnection.baud);
            assertEquals(" succ to unmap\n", mgr.unmap(A));
        }
        assertFalse(Files.exists(byId, LinkOption.NOFOLLOW_LINKS));
        assertFalse(Files.exists(tty, LinkOption.NOFOLLOW_LINKS));
    }

    @Test
    public void otgtcpCarriesBytesThroughATcpClientAtTheConfiguredBaud() throws Exception {
        attach(A, true);
        // The file is named after the product name with an underscore, and its 57600 must be
        // applied when mapping.
        Files.writeString(dir.toPath().resolve("ipc/serial_by-id/config/Serial_Thing.txt"), "57600,8,1,0\n");
        ZZUsbDeviceMgr mgr = new ZZUsbDeviceMgr(activity, dir.getPath());
        int port;
        // Binding to port 0 and closing again yields a free port for the manager to listen on.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        assertEquals("本设备IP:" + port, mgr.maptovm("otgtcp", A, "", port));
        assertEquals(57600, FakeUsbConnection.baud);
        try (Socket client = new Socket("127.0.0.1", port)) {
            client.getOutputStream().write("to device".getBytes());
            Wait.until(() -> FakeUsbConnection.out.toString().equals("to device"));
            FakeUsbConnection.in.add("from device".getBytes());
            client.setSoTimeout(10000);
            assertEquals("from device", new String(client.getInputStream().readNBytes(11)));
            assertEquals(" succ to unmap\n", mgr.unmap(A));
            // Unmapping closes the client's connection, so its read ends with -1.
            assertEquals(-1, client.getInputStream().read());
        }
    }

    @Test
    public void tcpClientLeavingUnmapsTheDeviceCleanly() throws Exception {
        attach(A, true);
        ZZUsbDeviceMgr mgr = new ZZUsbDeviceMgr(activity, dir.getPath());
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        mgr.maptovm("otgtcp", A, "", port);
        new Socket("127.0.0.1", port).close();
        // The client closes at once. The test waits for the log line naming A, then checks that no
        // logged message mentions NegativeArraySize.
        Wait.until(() -> ShadowLog.getLogsForTag("droidvm").stream().anyMatch(l -> l.msg.equals(A + " 串口接收线程已停止")));
        assertFalse(ShadowLog.getLogsForTag("droidvm").stream().anyMatch(l -> l.msg.contains("NegativeArraySize")));
    }

    @Test
    public void mappingFailsForANonSerialDeviceOrADeniedPermission() throws Exception {
        attach(C, false);
        ZZUsbDeviceMgr mgr = new ZZUsbDeviceMgr(activity, dir.getPath());
        assertEquals("", mgr.maptovm("otgmap", C, "", -1));

        UsbDevice a = attach(A, true);
        shadowOf(usb).revokePermission(a, activity.getPackageName());
        mgr = new ZZUsbDeviceMgr(activity, dir.getPath());
        mgr.start_monitor();
        ZZUsbDeviceMgr m = mgr;
        // maptovm blocks while a permission request is pending, so it runs on another thread.
        CompletableFuture<String> mapped = CompletableFuture.supplyAsync(() -> m.maptovm("otgmap", A, "", -1));
        // The denial may only be sent once the request is pending, that is once permissionLatch is
        // set; sent earlier, no request would be waiting for it.
        Wait.until(() -> m.permissionLatch != null);
        activity.sendBroadcast(new Intent("com.android.example.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, a)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        Wait.until(mapped::isDone);
        // A denied permission gives the same empty result as a non-serial device.
        assertEquals("", mapped.get());
        mgr.stop_monitor();
    }

    @Test
    public void otgrawReturnsTheConnectionsDescriptor() {
        attach(C, false);
        // otgraw works without a serial driver, so even the vendor-class C yields the connection's
        // descriptor as text.
        assertEquals("42", new ZZUsbDeviceMgr(activity, dir.getPath()).maptovm("otgraw", C, "", -1));
    }
}
