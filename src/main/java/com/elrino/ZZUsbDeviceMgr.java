/*
 * Tracks the USB devices attached to the Android host and exposes each one to a VM in one of five
 * modes. In "otglnk" the Android device path is written as text into /dev/ttyUSBn. In "otgmap" and
 * "otgtcp" serial traffic is bridged to a pty pair or to a single TCP client. In "otgraw" the
 * caller gets a raw file descriptor. In "otgadb" adb on the target is switched to TCP mode.
 * ZZUsbDeviceMgr owns the device list, which is guarded by synchronizing on it, along with the two
 * ID pools and the permission latch that its broadcast receiver releases. Each ZZUsbDevice holds
 * its own mapping state. The expected order is: construct, which enumerates current devices;
 * start_monitor; maptovm or cfg per device path; then unmap, or removal of the device.
 */
package com.elrino;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Base64;
import android.util.Log;

import com.tananaev.adblib.AdbBase64;
import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbCrypto;
import com.tananaev.adblib.AdbStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adb.UsbChannel;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

public class ZZUsbDeviceMgr {
    public static final String TAG = "droidvm";
    /**
     * Every lookup, insert and removal locks this list itself. Entries are matched by their
     * devpath, the Android device name.
     */
    private final ArrayList<ZZUsbDevice> connected_usbdev_list; /* 已连接的USB设备列表 */
    /**
     * Slot i is true while ID i is held. Serial devices and plain USB devices draw from separate
     * 100-slot pools, so both kinds can hold ID 0 at once. A serial ID becomes the n in the VM's
     * /dev/ttyUSBn.
     */
    boolean idlist_used_for_ser[] = new boolean[100];
    boolean idlist_used_for_usb[] = new boolean[100];
    Activity parent_activity = null;
    private UsbManager usbManager = null;
    private BroadcastReceiver usbBroadcastReceiver = null;
    /**
     * A new latch is created by each requestPermission call, and on_device_permission_changed
     * counts down whichever latch is current when the permission broadcast arrives.
     */
    CountDownLatch permissionLatch = null;
    /**
     * All four directories are derived from the constructor's dir. tDir holds the adb key pair
     * files, iDir receives the ttyUSBn links, uDir receives links named by device shortname, and
     * cDir holds per-device config text files.
     */
    String tDir = null;
    String iDir = null;
    String uDir = null;
    String cDir = null;

    /**
     * One instance per entry in connected_usbdev_list, keyed by devpath. It keeps the state of one
     * mapping at a time, and stop_recv clears mapmode, tcpport and cfgdata again.
     */
    public class ZZUsbDevice {
        UsbDevice usbdevice = null;
        UsbDeviceConnection usbConnection = null;
        UsbSerialDriver usbSerialdriver = null;
        UsbSerialPort usbSerialPort = null;
        /**
         * -1 means no pty. The code treats a value above 0 as an open pty pair.
         */
        int pty_fd = -1;
        int vm_device_id = -1;
        String devpath = "";
        String ptypath = "";
        String cfgdata = "";
        String shortname = "";
        String devpath1 = "";
        String devpath2 = "";
        SerialInputOutputManager usbIoManager;
        /**
         * Controls both forwarding threads started by start_recv. It is cleared first by stop_recv
         * and also tells _self_stop whether a stop is still needed.
         */
        boolean flag_recving = false;

        /**
         * A value below 1 selects pty bridging in create_mapped_device, and a positive value
         * selects a TCP server on that port. In "otgadb" mode the same value is the port passed to
         * "tcpip:".
         */
        int tcpport = -1;
        ServerSocket socksrv = null;
        Socket sockcli = null;
        InputStream mInStream = null;
        OutputStream mOutStream = null;
        /**
         * Empty while the device is unmapped. Otherwise it holds the mode string last passed to
         * maptovm.
         */
        String mapmode = "";

        private AdbCrypto adbCrypto;
        private AdbConnection adbConnection;
        UsbEndpoint usbEndpointIn;
        UsbEndpoint usbEndpointOut;

        ///////////////////////////////////////////////////////////////////////
        // 其他初始化
        public ZZUsbDevice(UsbDevice usbdevice) {
            // devpath is the key used by every lookup in the manager, so it must be set before
            // anything else.
            this.devpath = usbdevice.getDeviceName();
            this.tcpport = -1;
            this.cfgdata = "";
            this.ptypath = "";

            this.usbdevice = usbdevice;

            // The probe also caches the matching driver and swaps usbdevice for the driver's own
            // UsbDevice instance.
            if (is_a_supported_serial_device()) {
                vm_device_id = alloc_ser_id();
                shortname = get_usb_device_shortname(this.usbdevice);
                // Serial devices are linked straight away, so /dev/ttyUSBn in the VM holds the
                // Android device path as text as soon as the device is attached, before any
                // explicit mapping.
                maptovm("otglnk", "", -1);
            } else {
                // Non-serial devices only reserve an ID from the USB pool; nothing is created in
                // the VM for them here.
                vm_device_id = alloc_usb_id();
            }
        }

        /**
         * A null or empty string leaves cfgdata untouched and returns false. Otherwise the string
         * is stored and applied to the open port, and the method returns true whether or not
         * applying succeeds.
         */
        public boolean setparams(String params) {
            if (DroidVM.Utils.isNullOrEmpty(params)) return false;
            cfgdata = params;
            setparams();
            return true;
        }

        /**
         * Runs stop_recv(false) on a separate thread after a short sleep. The forwarding thread
         * that calls this can therefore return at once and leave its loop. Passing false keeps the
         * VM device ID and recreates the placeholder /dev/ttyUSBn.
         */
        private void _self_stop() {
            if (!flag_recving) return;  // already stopped (e.g. by unmap): don't stop twice
            new Thread() {
                public void run() {
                    DroidVM.Utils.usleep(10);
                    stop_recv(false);
                }
            }.start();
        }

        ///////////////////////////////////////////////////////////////////
        private boolean create_mapped_device() {
            try {
                // Link mode needs no pty or port. /dev/ttyUSBn is removed in the VM and recreated
                // as a file whose content is devpath. For example, vm_device_id 2 and devpath
                // /dev/bus/usb/001/004 give a /dev/ttyUSB2 containing that path.
                if ("otglnk".equals(mapmode)) {
                    String cmd = "rm -rf /dev/ttyUSB" + vm_device_id + "\n";
                    DroidVM.ntvWriteStringCmd(cmd);

                    cmd = "echo \"" + devpath + "\" > /dev/ttyUSB" + vm_device_id + "\n";
                    DroidVM.ntvWriteStringCmd(cmd);

                    this.ptypath = "/dev/ttyUSB" + this.vm_device_id;
                    Log.i(ZZUsbDeviceMgr.TAG, "otglnk " + this.ptypath);

                    return true;
                } else {
                    if (usbdevice == null) return false;

                    // tcpport -1 takes the pty branch; tcpport 5000 opens a listening socket on
                    // port 5000 instead.
                    if (this.tcpport < 1) {
                        //创建pty
                        this.pty_fd = DroidVM.vmPtyNew(300, 300);
                        // An fd of 0 is also treated as failure, matching the "pty_fd > 0" checks
                        // used elsewhere.
                        if (this.pty_fd < 1) return false;

                        this.ptypath = DroidVM.vmPtyGetSlavePath(this.pty_fd);
                        // Three links are chained. devpath2, uDir/<shortname>, points at the pty
                        // slave, and devpath1, iDir/ttyUSBn, points relatively at
                        // ./serial_by-id/<shortname>; both are made with ntvShellexec. The VM's
                        // /dev/ttyUSBn is then linked to /exbin/ipc/serial_by-id/<shortname>, the
                        // same name as devpath2, through newline-terminated ntvWriteStringCmd
                        // commands.
                        if (!DroidVM.Utils.isNullOrEmpty(this.ptypath) && this.ptypath.length() > 3) {
                            this.devpath1 = iDir + "/ttyUSB" + this.vm_device_id;
                            this.devpath2 = uDir + "/" + this.shortname;
                            String cmd = "ln -sf " + shell_quote(this.ptypath) + " " + shell_quote(this.devpath2);
                            DroidVM.ntvShellexec(cmd);

                            cmd = "ln -sf " + shell_quote("./serial_by-id/" + this.shortname) + " " + shell_quote(this.devpath1);
                            DroidVM.ntvShellexec(cmd);

                            cmd = "rm -rf /dev/ttyUSB" + this.vm_device_id + "\n";
                            DroidVM.ntvWriteStringCmd(cmd);

                            cmd = "ln -sf " + shell_quote("/exbin/ipc/serial_by-id/" + this.shortname) + " /dev/ttyUSB" + this.vm_device_id + "\n";
                            DroidVM.ntvWriteStringCmd(cmd);
                        }
                    } else {
                        try {
                            // Only the bind happens here. accept() runs later on the forwarding
                            // thread started by start_recv. A bind failure, for example a port
                            // already in use, makes the mapping fail. ptypath becomes a display
                            // label with the port rather than a path.
                            socksrv = new ServerSocket(this.tcpport);
                            this.ptypath = "本设备IP:" + this.tcpport;
                        } catch (IOException e) {
                            Log.i(TAG, DroidVM.Utils.getStackTrace(e));
                            return false;
                        }
                    }

                    return true;
                }
            } catch (Exception e) {
                Log.i(TAG, DroidVM.Utils.getStackTrace(e));
            }
            return false;
        }

        /**
         * cfgdata is resolved in priority order. Any existing value is kept, otherwise
         * "9600,8,1,0" is used. A shortname containing "_Klipper_" then forces "250000,8,1,0".
         * Finally, the first plain file in cDir whose name without ".txt" is a substring of
         * shortname, and whose trimmed content is not empty, replaces it. For example,
         * "V0x1234_P0x5678.txt" matches "usb_V0x1234_P0x5678_D1003_Foo_Bar". listFiles gives no
         * fixed order, so when several files match, which one wins depends on the listing.
         */
        private void load_default_configdata() {
            if (usbdevice == null) return;

            //设置一个默认的波特率9600
            if (DroidVM.Utils.isNullOrEmpty(this.cfgdata))
                this.cfgdata = "9600,8,1,0";

            if (shortname.contains("_Klipper_"))
                this.cfgdata = "250000,8,1,0";

            File pDir = new File(cDir);
            if (!pDir.exists()) return;

            File[] files = pDir.listFiles();
            if (files == null) return;

            for (File f : files) {
                if (f.isDirectory()) continue;

                String fname = f.getName();
                fname = fname.replace(".txt", "");
                if (shortname.contains(fname)) {
                    //读取配置文件的内容
                    String str = DroidVM.Utils.file_get_content(f.getAbsolutePath()).trim();
                    //读取到内容
                    if (!DroidVM.Utils.isNullOrEmpty(str)) {
                        this.cfgdata = str;
                        return;
                    }
                }
            }
        }

        /**
         * The pool is chosen by the same probe the constructor used. Because the driver is cached
         * once found, the ID goes back to the pool it came from.
         */
        private void release_id() {
            if (is_a_supported_serial_device()) {
                free_ser_id(vm_device_id);
            } else {
                free_usb_id(vm_device_id);
            }
            vm_device_id = -1;
        }

        /**
         * After the first successful probe the cached driver answers at once. Until then every
         * call scans all drivers the default prober finds and matches on device name. An exception
         * during probing is logged and counts as unsupported.
         */
        public boolean is_a_supported_serial_device() {
            if (usbSerialdriver != null) return true;

            try {
                //列出所有USB串口驱动
                List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
                if (drivers.isEmpty()) return false;

                for (int i = 0; i < drivers.size(); i++) {
                    if (drivers.get(i).getDevice().getDeviceName().equals(this.devpath)) {
                        usbSerialdriver = drivers.get(i);
                        usbdevice = usbSerialdriver.getDevice();
                        return true;
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, DroidVM.Utils.getStackTrace(e));
            }
            return false;
        }

        /**
         * Opens a connection that is stored in usbConnection and always uses the driver's first
         * port (index 0). If opening the port throws, usbSerialPort is reset to null and false is
         * returned.
         */
        public boolean connect() {
            if (usbdevice == null || !is_a_supported_serial_device()) return false;

            usbConnection = usbManager.openDevice(usbdevice);
            if (usbConnection == null) return false;

            usbSerialPort = usbSerialdriver.getPorts().get(0);
            try {
                usbSerialPort.open(usbConnection);
                return true;
            } catch (Exception e) {
                usbSerialPort = null;
                Log.i(ZZUsbDeviceMgr.TAG, DroidVM.Utils.getStackTrace(e));
                return false;
            }
        }

        /**
         * The port is closed before the connection it was opened on. The fields keep their
         * references afterwards.
         */
        public boolean disconnect() {
            try {
                if (usbSerialPort != null) {
                    usbSerialPort.close();
                }

                if (usbConnection != null) {
                    usbConnection.close();
                }
                return true;
            } catch (Exception e) {
                Log.i(ZZUsbDeviceMgr.TAG, DroidVM.Utils.getStackTrace(e));
                return false;
            }
        }

        public int get_ptyfd() {
            return pty_fd;
        }

        /**
         * Needs usbConnection already opened by connect(). The interface is claimed with force set
         * to true, which lets Android detach a kernel driver bound to it. When an interface has
         * several endpoints in one direction, the last one seen is kept. Returns null if the claim
         * fails.
         */
        public UsbInterface get_subinterface(int id) {
            UsbInterface usbInterface = usbdevice.getInterface(id);
            if (usbConnection.claimInterface(usbInterface, true)) {
                for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(i);
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        usbEndpointIn = endpoint;
                        Log.d(ZZUsbDeviceMgr.TAG, "USB设备输入端接口已获取");
                    } else {
                        usbEndpointOut = endpoint;
                        Log.d(ZZUsbDeviceMgr.TAG, "USB设备输出端接口已获取");
                    }
                }
                return usbInterface;
            } else return null;
        }

        public int get_subinterface_count() {
            if (usbdevice == null) return 0;
            return usbdevice.getInterfaceCount();
        }

        public int get_vm_device_id() {
            return vm_device_id;
        }

        public String getmapmode() {
            return this.mapmode;
        }

        public int getptyfd() {
            return this.pty_fd;
        }

        public String getptypath() {
            return this.ptypath;
        }

        public int gettcpport() {
            return this.tcpport;
        }

        public UsbDevice getusbDevice() {
            return this.usbdevice;
        }

        public String getusbpath() {
            return this.devpath;
        }

        /**
         * mapmode, tcpport and cfgdata are stored before dispatch, so they are set even when the
         * mode later fails. The return value is "" on failure, the fd as a decimal string for
         * "otgraw", and ptypath otherwise. For "otgadb", the join inside send_adb_command
         * guarantees ptypath has been set by the adb thread before it is returned here.
         */
        public String maptovm(String mapmode, String cfgdata, int tcpport) {
            Log.d(ZZUsbDeviceMgr.TAG, "正在做映射: |" + mapmode + "|1");

            if (mapmode.equals(this.mapmode)) {
            }
            this.mapmode = mapmode;
            this.tcpport = tcpport;
            this.cfgdata = cfgdata;

            // A fresh connection is opened for each call and is not kept in a field. The caller
            // receives only its fd number.
            if ("otgraw".equals(mapmode)) {
                if (!requestPermission(this.devpath)) return "";
                UsbDeviceConnection connection = usbManager.openDevice(usbdevice);
                if (connection == null) return "";
                int mfd = connection.getFileDescriptor();
                if (mfd < 0) return "";
                return String.valueOf(mfd);
            } else if ("otgadb".equals(mapmode)) {
                Log.d(ZZUsbDeviceMgr.TAG, "正在做映射: |" + mapmode + "|2");
                if (!requestPermission(this.devpath)) return "";
                Log.d(ZZUsbDeviceMgr.TAG, "正在做映射: |" + mapmode + "|3");

                boolean found_adb_device = false;
                // The device is looked up again in the manager's current list by name, so that all
                // of its interfaces can be scanned.
                for (UsbDevice device : usbManager.getDeviceList().values()) {
                    if (device.getDeviceName().equals(this.devpath)) {
                        // 遍历设备所有接口，匹配adb设备（类255，子类66，协议1）
                        for (int j = 0; j < device.getInterfaceCount(); j++) {
                            UsbInterface usbInterface = device.getInterface(j);
                            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_VENDOR_SPEC
                                    && usbInterface.getInterfaceSubclass() == 0x42
                                    && usbInterface.getInterfaceProtocol() == 0x01
                            ) {
                                Log.d(TAG, "发现adb设备: " + get_usb_device_shortname_with_path(device));
                                found_adb_device = true;
                                send_adb_command(device, usbInterface);
                                // This break leaves only the interface loop, so at most one adb
                                // interface per matching device is used.
                                break;
                            }
                        }
                    }
                }

                if (!found_adb_device) {
                    Log.d(ZZUsbDeviceMgr.TAG, "正在做映射: |" + mapmode + "|4");
                } else {
                    Log.d(ZZUsbDeviceMgr.TAG, "正在做映射: |" + mapmode + "|5");
                }
            } else if ("otglnk".equals(mapmode)) {
                if (!create_mapped_device()) return "";
            } else if ("otgmap".equals(mapmode) || "otgtcp".equals(mapmode)) {
                // The steps run in a fixed order: permission, then opening the serial port, then
                // creating the pty or server socket, with the port closed again if that fails.
                // Config is loaded after that, and the forwarding threads start last. Only
                // "otgtcp" applies the loaded parameters to the port here.
                if (!requestPermission(this.devpath)) return "";

                if (!connect()) return "";

                if (!create_mapped_device()) {
                    disconnect();
                    return "";
                }

                load_default_configdata();
                if ("otgtcp".equals(mapmode)) {
                    setparams();
                }

                start_recv(null);
            }

            return ptypath;
        }

        /**
         * Loads the adb RSA key pair from tDir, or generates and saves one. The interface is
         * claimed without force, and the adb handshake, IP query and "tcpip:" switch run on a
         * worker thread. The caller blocks in join() until that thread ends, so the method is
         * synchronous and may wait as long as the handshake takes.
         */
        public void send_adb_command(UsbDevice usbDevice, UsbInterface usbInterface) {
            if (usbDevice == null || usbInterface == null) return;

            // adblib needs a Base64 encoder for the public key. NO_WRAP keeps the output on one
            // line.
            AdbBase64 base64 = data -> Base64.encodeToString(data, Base64.NO_WRAP);

            try {
                // A load failure is ignored. adbCrypto is a field, so it stays null on a first
                // call, which leads to generating a new pair, but a pair from an earlier call on
                // this device would be kept.
                adbCrypto = AdbCrypto.loadAdbKeyPair(base64, new File(tDir, "private_key"),
                        new File(tDir, "public_key"));  // 尝试加载密钥
            } catch (Exception e) {
            }

            if (adbCrypto == null) {  // 密钥不存在，创建新密钥
                try {
                    adbCrypto = AdbCrypto.generateAdbKeyPair(base64);
                    adbCrypto.saveAdbKeyPair(new File(tDir, "private_key"),
                            new File(tDir, "public_key"));  // 保存密钥对到本地
                } catch (Exception e) {
                    Log.w(TAG, "fail to generate and save key-pair", e);
                }
            }

            // This connection is separate from the usbConnection field and is handed to adblib
            // through UsbChannel.
            UsbDeviceConnection connection = usbManager.openDevice(usbDevice);
            if (connection == null) return;

            if (!connection.claimInterface(usbInterface, false)) {
                Log.w(TAG, "fail to connection()");//获取设备接口
                connection.close();
                return;
            }

            Thread thread = new Thread() {
                public void run() {

                    adbConnection = null;
                    try {
                        adbConnection = AdbConnection.create(new UsbChannel(connection, usbInterface), adbCrypto); // 连接
                        Log.w(TAG, "adbConnection.connect();  i");
                        // This performs adb authentication with the loaded key, and the target
                        // device may ask its user to accept the key. If it throws, adbConnection
                        // may still be null, and the open() calls below then fail into their catch
                        // blocks.
                        adbConnection.connect();  // 认证
                        Log.w(TAG, "adbConnection.connect();  o");
                    } catch (Exception e) {
                        Log.w(TAG, "fail to run adb shell");
                    }

                    try {
                        // 获取远程设备ip
                        AdbStream stream;
                        String ip = "";
                        String ips = "";
                        try {
                            Log.i(TAG, "正在获取设备的IP地址：");
                            // The pipeline keeps lines containing "inet ", drops any line
                            // containing 127, cuts at the first '/', and takes the sixth
                            // space-separated field. A typical result is one IPv4 address per
                            // line.
                            stream = adbConnection.open("shell:exec ip a|grep 'inet '|grep -v 127|cut -d '/' -f 1|cut -d ' ' -f 6"); // 执行shell命令
                            while (!stream.isClosed()) {
                                try {
                                    ips += new String(stream.read());
                                    Log.d(TAG, ips);
                                    ip = ips.replace("\r", "");
                                    ip = ip.replace("\n\n", "\n");
                                    ip = ip.replace("\n", ":" + tcpport + "\n");
                                } catch (Exception e) {
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "fail to run adb shell");
                        }

                        // 执行 enable tcp adb
                        stream = adbConnection.open("tcpip:" + tcpport);
                        Log.d(TAG, "adb tcpip " + tcpport + " 运行成功");

                        // ptypath ends up as the list of address:port lines, or a label with just
                        // the port when no address was read.
                        if (!DroidVM.Utils.isNullOrEmpty(ip)) ptypath = ip;
                        else ptypath = "adb设备ip:" + tcpport;

                        if (adbConnection != null)
                            adbConnection.close();
                    } catch (Exception e) {
                        Log.w(TAG, "fail to run adb tcpip", e);
                    }
                }
            };

            thread.start();
            try {
                thread.join();
            } catch (Exception e) {
                Log.w(TAG, "adb tcpip 线程等待失败", e);
            }
        }

        /**
         * Returns the number of bytes written within a 1000 ms timeout. A null or empty buffer
         * returns 0, and so does any exception, including the one thrown when no port is open.
         */
        public int send(byte[] buffer) {
            try {
                if (buffer == null || buffer.length < 1) return 0;

                int length = usbSerialPort.write(buffer, 1000);
                Log.i(TAG, length + "/" + buffer.length + " bytes send to serial ");
                return length;
            } catch (Exception e) {
                Log.i(TAG, DroidVM.Utils.getStackTrace(e));
            }
            return 0;
        }

        public int send(String buffer) {
            try {
                // getBytes() uses the platform default charset, so non-ASCII text may grow to
                // several bytes per character.
                byte[] bytes = buffer.getBytes();
                if (bytes == null || bytes.length < 1) return 0;

                int length = usbSerialPort.write(bytes, 1000);
                Log.i(TAG, length + "/" + bytes.length + " bytes send to serial ");
                return length;
            } catch (Exception e) {
                Log.i(TAG, DroidVM.Utils.getStackTrace(e));
            }
            return 0;
        }

        /**
         * cfgdata is read as "baud,databits,stopbits,parity". Missing trailing fields keep their
         * defaults, so "115200,8" gives 115200,8,1,0. A non-numeric field, or an empty cfgdata
         * (which splits into one empty field), throws before setParameters is reached; the
         * exception is only logged, and the port keeps its old settings. Stop bits 1 and parity 0
         * are passed to the usb-serial library unchanged.
         */
        public boolean setparams() {
            try {
                String[] strings = cfgdata.split(",");

                int baudRate = 9600;
                int dataBits = 8;
                int stopBits = 1;
                int parity = 0;

                if (strings != null) {
                    if (strings.length > 0) baudRate = Integer.parseInt(strings[0]);
                    if (strings.length > 1) dataBits = Integer.parseInt(strings[1]);
                    if (strings.length > 2) stopBits = Integer.parseInt(strings[2]);
                    if (strings.length > 3) parity = Integer.parseInt(strings[3]);
                }

                Log.i(TAG, "正在设置参数: " + String.format("%d,%d,%d,%d", baudRate, dataBits, stopBits, parity));

                usbSerialPort.setParameters(baudRate, dataBits, stopBits, parity);
            } catch (Exception e) {
                Log.i(TAG, DroidVM.Utils.getStackTrace(e));
            }
            return false;
        }

        public boolean setparams(UsbInterface usbInterface) {
            return false;
        }

        /**
         * Starts two directions of forwarding. Serial input flows to the pty or the TCP client
         * through the library's reader thread, and pty or TCP input flows to the serial port
         * through a second thread. Both run until flag_recving is cleared.
         */
        public boolean start_recv(IOnRecvData onrecv) {
            SerialInputOutputManager.Listener listener = new SerialInputOutputManager.Listener() {
                @Override
                public void onNewData(byte[] data) {
                    if (data == null || data.length < 1) return;

                    if (onrecv != null) {
                        onrecv.on_data_recved(data, data.length);
                    }

                    synchronized (this) {
                        // A pty takes precedence. In TCP mode, data that arrives before a client
                        // has connected finds mOutStream null and is dropped with a log line.
                        if (pty_fd > 0) {
                            DroidVM.vmPtyWrite(pty_fd, data);
                        } else if (sockcli != null && mOutStream != null) {
                            try {
                                mOutStream.write(data);
                                mOutStream.flush();
                                Log.i(TAG, data.length + "/" + data.length + " bytes sended to remote side");
                            } catch (Exception e) {
                                Log.i(TAG, "往远端发送串口数据出错 \n" + DroidVM.Utils.getStackTrace(e));
                            }
                        } else {
                            Log.i(TAG, data.length + "/" + data.length + " 收到串口数据，但未转发到pty或tcp client");
                        }
                    }
                }

                @Override
                public void onRunError(Exception e) {
                    Log.i(TAG, "串口数据接收线程出错 \n" + DroidVM.Utils.getStackTrace(e));
                }
            };
            usbIoManager = new SerialInputOutputManager(usbSerialPort, listener);
            // SerialInputOutputManager reads the port in a loop on this thread and calls onNewData
            // for each chunk. onRunError is called when that loop fails.
            new Thread(usbIoManager, "串口数据接收线程").start();
            Log.d(TAG, this.devpath + " 串口接收线程已启动");
            // The flag is set before the remote-side thread starts, because that thread's loop
            // exits at once while it is false.
            flag_recving = true;

            //提交新线程，接收远端（pty或tcp客户端）发送过来的数据，写入串口
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, ZZUsbDevice.this.devpath + " 接收远端数据的线程已启动");

                    // accept() blocks until one client connects, and only that one client is
                    // served per mapping. If accept fails, mInStream stays null and the loop below
                    // ends immediately in TCP mode.
                    if (socksrv != null) {
                        try {
                            sockcli = socksrv.accept();
                            mInStream = sockcli.getInputStream();
                            mOutStream = sockcli.getOutputStream();
                            Log.d(TAG, devpath + " 客户端已连入");
                        } catch (IOException e) {
                            Log.i(TAG, DroidVM.Utils.getStackTrace(e));
                        }
                    }

                    while (flag_recving) {
                        Log.d(TAG, devpath + " 接收远端数据的线程正在运行, flag_recving: " + flag_recving);
                        // Neither a pty nor a client stream exists, so there is nothing to read
                        // from.
                        if (pty_fd < 0 && mInStream == null) break;

                        try {
                            synchronized (this) {
                                byte[] rbuf = null;
                                Log.d(TAG, devpath + " 接收远端数据的线程正在运行 1");

                                if (mInStream != null) {
                                    byte[] buffer = new byte[1024];
                                    // This read blocks until the client sends data or closes; -1
                                    // means it closed. The flag is rechecked afterwards because
                                    // stop_recv may have run while the read was blocked.
                                    int length = mInStream.read(buffer);
                                    if (!flag_recving) break;
                                    if (length < 0) {
                                        _self_stop();  // the client closed the connection
                                        break;
                                    }
                                    // 把字节数组复制为新的字节数组
                                    rbuf = new byte[length];
                                    System.arraycopy(buffer, 0, rbuf, 0, length);
                                } else {
                                    // errno is preset to -1 so that the value read after vmPtyRead
                                    // reflects only that call. EIO on a pty master read typically
                                    // means that no process holds the slave side open any more.
                                    DroidVM.setErrno(-1);
                                    int errno = DroidVM.getErrno();
                                    Log.d(TAG, devpath + " vmPtyRead i, errno: " + errno);
                                    rbuf = DroidVM.vmPtyRead(pty_fd);
                                    errno = DroidVM.getErrno();
                                    Log.d(TAG, devpath + " vmPtyRead o, errno: " + errno);
                                    // errno 5: EIO
                                    if (errno == 5) _self_stop();
                                    if (!flag_recving) break;
                                }

                                // A null or empty read sleeps 500 ms before polling again, so the
                                // pty path is a polling loop.
                                if (rbuf != null && rbuf.length > 0) {
                                    Log.i(TAG, rbuf.length + "/" + rbuf.length + " 收到远端数据");

                                    if (!flag_recving) break;

                                    // A short or failed write is only logged. The rest of that
                                    // chunk is not retried.
                                    if (send(rbuf) != rbuf.length)
                                        Log.d(TAG, "向串口设备写入数据出错！");
                                } else Thread.sleep(500);
                            }
                        } catch (Exception e) {
                            Log.i(TAG, "接收远端数据的线程出错\n" + DroidVM.Utils.getStackTrace(e));

                            //自杀
                            _self_stop();
                        }
                    }
                    Log.d(TAG, devpath + " 接收远端数据的线程已停止");
                }
            }).start();

            return true;
        }

        /**
         * release_id is true only on device removal, where the ID goes back to its pool. Unmap and
         * self-stop pass false, which keeps the ID and recreates the placeholder /dev/ttyUSBn
         * file.
         */
        public void stop_recv(boolean release_id) {
            flag_recving = false;

            synchronized (this) {
                // A link-mode mapping owns no port, pty or socket, so only the VM node is removed.
                if ("otglnk".equals(mapmode)) {
                    if (vm_device_id < 0) ;
                    else {
                        String cmd = "rm -rf /dev/ttyUSB" + vm_device_id;
                        DroidVM.ntvWriteStringCmd(cmd);
                    }
                } else {
                    try {
                        // Stopping the reader and then closing the port and connection ends the
                        // library's read loop for this device.
                        usbIoManager.stop();
                        disconnect();
                        Log.d(ZZUsbDeviceMgr.TAG, this.devpath + " 串口接收线程已停止");
                    } catch (Exception e) {
                        Log.i(ZZUsbDeviceMgr.TAG, DroidVM.Utils.getStackTrace(e));
                    }

                    // The streams, client socket and server socket are closed and the fields
                    // nulled, so a later "otgtcp" mapping binds and accepts afresh.
                    if (tcpport > 0) {
                        try {
                            if (mOutStream != null) mOutStream.close();
                            if (mInStream != null) mInStream.close();
                            if (sockcli != null) sockcli.close();
                            if (socksrv != null) socksrv.close();
                        } catch (Exception e) {
                            Log.i(TAG, DroidVM.Utils.getStackTrace(e));
                        }
                        socksrv = null;
                        sockcli = null;
                        mOutStream = null;
                        mInStream = null;
                    } else {
                        DroidVM.Utils.file_put_content(this.ptypath, "");

                        // devpath1 is set only after the pty links were made. Its link and the
                        // VM's /dev/ttyUSBn are removed. When the ID is kept, /dev/ttyUSBn is
                        // rewritten as the devpath text file, as in link mode. The "; echo $?"
                        // parts print each command's exit status.
                        if (!DroidVM.Utils.isNullOrEmpty(this.devpath1)) {
                            String cmd;

                            cmd = "rm -rf " + shell_quote(this.devpath1);
                            DroidVM.ntvShellexec(cmd);

                            cmd = "rm -rf /dev/ttyUSB" + vm_device_id + "; echo $?\n";
                            DroidVM.ntvWriteStringCmd(cmd);
                            if (release_id) ;
                            else {
                                cmd = "echo \"" + devpath + "\" > /dev/ttyUSB" + vm_device_id + "; echo $?; ls -al /dev/ttyUSB" + vm_device_id + "\n";

                                Log.d(TAG, devpath + " creating /dev/ttyUSB" + vm_device_id);
                                DroidVM.ntvWriteStringCmd(cmd);
                            }
                        }

                        if (!DroidVM.Utils.isNullOrEmpty(this.devpath2)) {
                            String cmd = "rm -rf " + shell_quote(this.devpath2);
                            DroidVM.ntvShellexec(cmd);
                        }

                        // Deleting the pty pair also ends the remote-side thread's pty reads.
                        // pty_fd is reset so that onNewData no longer writes to it.
                        if (this.pty_fd > 0) {
                            DroidVM.vmPtyDel(this.pty_fd);//关闭 pty pair
                        }
                        this.pty_fd = -1;
                    }
                }
            }

            // Clearing mapmode, tcpport and cfgdata returns the device to the unmapped state.
            // After an unmap of a serial device, mapmode is empty even though the placeholder file
            // exists again in the VM.
            if (release_id) release_id();
            this.mapmode = "";
            this.tcpport = -1;
            this.cfgdata = "";
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // 其他初始化
    public ZZUsbDeviceMgr(Activity parent, String dir) {
        // The directories must be set before getdevices(true), because creating each ZZUsbDevice
        // may run commands that use them. The receiver built below receives nothing until
        // start_monitor registers it.
        this.parent_activity = parent;

        connected_usbdev_list = new ArrayList<>();//已连接的USB设备列表

        usbManager = (UsbManager) parent.getSystemService(Context.USB_SERVICE);

        tDir = dir + "/tmp";
        iDir = dir + "/ipc";
        uDir = dir + "/ipc/serial_by-id";
        cDir = dir + "/ipc/serial_by-id/config";

        // Removes links named usb_*, the prefix every shortname carries, that are left in uDir so
        // they do not collide with links made for the devices enumerated next.
        String cmd = "rm -rf  " + uDir + "/usb_*";
        DroidVM.ntvShellexec(cmd);

        // Passing true makes each currently attached device a ZZUsbDevice, which allocates its ID
        // and, for serial devices, creates the placeholder /dev/ttyUSBn.
        getdevices(true);

        ///////////////////////////////////////////////////////////////////////
        /* 创建广播接收器，接收USB设备插拔权限等广播事件 */
        usbBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                UsbDevice device;
                switch (action) {
                    case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                        device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        if (device == null) return;
                        Log.d(TAG, "usb设备已连接: " + get_usb_device_shortname_with_path(device));
                        on_device_inserted(device);
                        break;
                    case UsbManager.ACTION_USB_DEVICE_DETACHED:
                        device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        if (device == null) return;
                        on_device_removed(device);
                        Log.d(TAG, "usb设备已断开: " + get_usb_device_shortname_with_path(device));
                        break;
                    // This action string has to match both the Intent built in requestPermission
                    // and the filter in start_monitor for a permission result to arrive here.
                    case "com.android.example.USB_PERMISSION":
                        device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        if (device == null) return;
                        on_device_permission_changed(intent, device);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * The string is wrapped in single quotes, and each embedded quote becomes '\'' so the shell
     * sees it literally. For example, a'b becomes 'a'\''b'.
     */
    private static String shell_quote(String s) {
        return "'" + s.replace("'", "'\\''") + "'";
    }

    /**
     * Hands out the lowest free index, or -1 when all 100 are taken. free_ser_id ignores IDs at or
     * beyond the array length.
     */
    private int alloc_ser_id() {
        for (int i = 0; i < idlist_used_for_ser.length; i++) {
            if (!idlist_used_for_ser[i]) {
                idlist_used_for_ser[i] = true;
                return i;
            }
        }
        return -1;
    }

    private void free_ser_id(int id) {
        if (id < idlist_used_for_ser.length)
            idlist_used_for_ser[id] = false;
    }

    /**
     * The same lowest-free-slot rule as alloc_ser_id, applied to the non-serial pool.
     */
    private int alloc_usb_id() {
        for (int i = 0; i < idlist_used_for_usb.length; i++) {
            if (!idlist_used_for_usb[i]) {
                idlist_used_for_usb[i] = true;
                return i;
            }
        }
        return -1;
    }

    private void free_usb_id(int id) {
        if (id < idlist_used_for_usb.length)
            idlist_used_for_usb[id] = false;
    }

    /**
     * Returns 1 when no device has this path and 0 otherwise. 0 is returned even when configdatas
     * was empty and ignored, or failed to apply.
     */
    public int cfg(String usbpath, String configdatas) {
        ZZUsbDevice device = get_ZZUsbDevice_via_usbpath(usbpath);
        if (device == null)
            return 1;

        device.setparams(configdatas);

        return 0;
    }

    /**
     * Only devices in connected_usbdev_list are found. An unknown path gives false without asking
     * UsbManager.
     */
    public boolean hasPermission(String usbpath) {
        UsbDevice device = get_usbdevice_via_usbpath(usbpath);
        if (device == null) return false;
        return usbManager.hasPermission(device);
    }

    public boolean requestPermission(String usbpath) {
        UsbDevice device = get_usbdevice_via_usbpath(usbpath);
        if (device == null) return false;
        return requestPermission(device);
    }

    public boolean hasPermission(UsbDevice device) {
        if (device == null) return false;
        return usbManager.hasPermission(device);
    }

    /**
     * Blocks for up to 30 s waiting for the permission broadcast, then returns true only if the
     * wait ended early and UsbManager now reports the permission. The receiver must be registered
     * through start_monitor. Broadcasts are delivered on the main thread by default, so a call
     * made on the main thread cannot see the countdown before the timeout.
     */
    public boolean requestPermission(UsbDevice device) {
        if (device == null) return false;
        if (hasPermission(device)) return true;

        Intent intent = new Intent("com.android.example.USB_PERMISSION");
        PendingIntent permissionIntent = PendingIntent.getBroadcast(parent_activity.getApplicationContext(), 0, intent, 0);
        usbManager.requestPermission(device, permissionIntent);

        try {
            permissionLatch = new CountDownLatch(1);
            return permissionLatch.await(30, TimeUnit.SECONDS) && hasPermission(device);
        } catch (InterruptedException e) {
            Log.i(TAG, DroidVM.Utils.getStackTrace(e));
            return false;
        }
    }

    public String getdevices() {
        return getdevices(false);
    }

    /**
     * Builds one "devname,shortname" line per attached device, joined by newlines with no trailing
     * one. With make set to true, each listed device is also added to the list through
     * on_device_inserted.
     */
    public String getdevices(boolean make) {
        if (this.usbManager == null) return "";

        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        int count = 0;

        String list = "";
        Log.d(TAG, "已连接的otg_slave设备：");
        Log.d(TAG, "====================================");
        while (deviceIterator.hasNext()) {
            count++;
            UsbDevice device = deviceIterator.next();
            if (count > 1) list += "\n";
            list += get_usb_device_shortname_with_path(device);

            if (make) {
                on_device_inserted(device);
            }
        }
        Log.d(TAG, list + "\n\n");
        return list;
    }

    /**
     * Linear scan that returns the first entry whose devpath equals usbpath, or null when none
     * matches.
     */
    private ZZUsbDevice get_ZZUsbDevice_via_usbpath(String usbpath) {
        synchronized (connected_usbdev_list) {
            for (ZZUsbDevice zUsbDevice : connected_usbdev_list) {
                if (!usbpath.equals(zUsbDevice.getusbpath())) continue;

                return zUsbDevice;
            }
            return null;
        }
    }

    private UsbDevice get_usbdevice_via_usbpath(String usbpath) {
        synchronized (connected_usbdev_list) {
            for (ZZUsbDevice zUsbDevice : connected_usbdev_list) {
                if (!usbpath.equals(zUsbDevice.getusbpath())) continue;

                return zUsbDevice.getusbDevice();
            }
            return null;
        }
    }

    /**
     * Used for logging. Device, vendor and product IDs are shown as four-digit uppercase hex.
     */
    public String get_usb_device_fullinfo(UsbDevice device) {
        String fmt = "";
        fmt += "getDeviceName: " + device.getDeviceName();
        fmt += ", getManufacturerName: " + device.getManufacturerName();
        fmt += ", getProductName: " + device.getProductName();
        fmt += ", getVersion: " + device.getVersion();
        fmt += ", getSerialNumber: " + device.getSerialNumber();
        fmt += ", getDeviceId: 0x" + String.format("%04X", device.getDeviceId());
        fmt += ", getVendorId: 0x" + String.format("%04X", device.getVendorId());
        fmt += ", getProductId: 0x" + String.format("%04X", device.getProductId());
        fmt += ", getDeviceClass: " + device.getDeviceClass();
        fmt += ", getDeviceSubclass: " + device.getDeviceSubclass();
        fmt += ", getDeviceProtocol: " + device.getDeviceProtocol();
        return fmt;
    }

    /**
     * Vendor 0x1234, product 0x5678, id 1003, manufacturer "Foo" and product "Serial Port" give
     * "usb_V0x1234_P0x5678_D1003_Foo_Serial_Port". A null manufacturer or product name is
     * concatenated as the text "null". Only spaces are replaced, so other characters pass into the
     * file names built from this.
     */
    public String get_usb_device_shortname(UsbDevice device) {
        String name = "usb_";
        name += "V0x" + String.format("%04X", device.getVendorId());
        name += "_P0x" + String.format("%04X", device.getProductId());
        name += "_D" + device.getDeviceId();
        name += "_" + device.getManufacturerName();
        name += "_" + device.getProductName();
        name = name.replace(" ", "_");
        return name;
    }

    public String get_usb_device_shortname_with_path(UsbDevice device) {
        String name = device.getDeviceName();
        name += "," + get_usb_device_shortname(device);
        return name;
    }

    /**
     * Returns "" when no device has this path; otherwise the device's own result is passed
     * through.
     */
    public String maptovm(String mapmode, String usbpath, String cfgdata, int tcpport) {
        ZZUsbDevice device = get_ZZUsbDevice_via_usbpath(usbpath);
        if (device == null) return "";
        return device.maptovm(mapmode, cfgdata, tcpport);
    }

    /**
     * Constructing the wrapper is what allocates the VM ID and, for serial devices, immediately
     * writes the placeholder /dev/ttyUSBn.
     */
    public void on_device_inserted(UsbDevice device) {
        synchronized (connected_usbdev_list) {
            ZZUsbDevice rUsbDevice = new ZZUsbDevice(device);
            this.connected_usbdev_list.add(rUsbDevice);
        }
    }

    public void on_device_permission_changed(Intent intent, UsbDevice device) {
        // This releases whichever latch requestPermission is currently waiting on. The grant flag
        // below is only logged, because requestPermission rechecks the permission through
        // UsbManager.
        permissionLatch.countDown();

        String desc = get_usb_device_shortname_with_path(device);
        boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
        if (granted) Log.d(TAG, "已授权使用此USB设备: " + desc);
        else Log.d(TAG, "已拒绝使用此USB设备: " + desc);
    }

    /**
     * Each entry with the removed device's name is torn down with stop_recv(true), which frees its
     * ID, and is then dropped from the list.
     */
    public void on_device_removed(UsbDevice device) {
        synchronized (connected_usbdev_list) {
            for (int i = 0; i < this.connected_usbdev_list.size(); i++) {
                ZZUsbDevice rUsbDevice = this.connected_usbdev_list.get(i);

                if (device.getDeviceName().equals(rUsbDevice.getusbpath())) {
                    rUsbDevice.stop_recv(true);
                    this.connected_usbdev_list.remove(i);
                }
            }
        }
    }

    /**
     * Attach, detach and permission events all depend on this registration, including the waits
     * inside requestPermission.
     */
    public void start_monitor() {
        /* 注册广播接受器，接收USB设备插拔权限等广播事件 */
        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        usbFilter.addAction("com.android.example.USB_PERMISSION");
        parent_activity.registerReceiver(usbBroadcastReceiver, usbFilter);
    }

    /**
     * Must follow start_monitor; unregistering a receiver that is not registered throws.
     */
    public void stop_monitor() {
        parent_activity.unregisterReceiver(usbBroadcastReceiver);
    }

    /**
     * Stops the mapping but keeps the device's VM ID. The status text starts with a space and ends
     * with a newline.
     */
    public String unmap(String usbpath) {
        ZZUsbDevice device = get_ZZUsbDevice_via_usbpath(usbpath);
        if (device == null) return " fail to unmap\n";

        device.stop_recv(false);
        return " succ to unmap\n";
    }

    /**
     * Optional tap on serial input, called before the data is forwarded. maptovm always passes
     * null.
     */
    public interface IOnRecvData {
        void on_data_recved(byte[] data, int datalen);
    }
}
