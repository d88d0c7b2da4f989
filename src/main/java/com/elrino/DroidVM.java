package com.elrino;

import android.app.Activity;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.elrino.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * The virtual computer: builds its screen in the parent activity, signs the user in, then boots
 * the VM (console shell, X desktop, USB devices).
 */
public class DroidVM extends Service implements WXEntryActivity.WxLoginAppHandler {
    static {
        System.loadLibrary("droidvm");
    }

    public static final String TAG = "droidvm";
    public static int bgcolor = Color.parseColor("#038fe3");
    // 游戏ROM文件的扩展名, 这些文件被送到 roms 目录
    private static final List<String> ROM_EXTS = Arrays.asList("nes", "sfc", "smc", "gb", "gbc", "gba", "n64", "z64", "md", "gen", "nds");

    public Activity parent_activity = null;
    public String wDir = "";
    public String APP_VERSION = "";
    private boolean force_qrcode = false;
    private String orientation = "sz";
    int xserver_display = -1;
    private Handler handler = null;
    private VMDisplay vmdisplay = null;
    private VMDesktopView desktop_view = null;
    private TextView notify_view = null;
    private ZZUsbDeviceMgr usbmgr = null;
    private static LibDroidTerm console = null;
    private static String authkey = "";

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        DroidVM getService() {
            return DroidVM.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    ////////////////////////////////////////////////////////////////////////////
    //  界面与启动
    ////////////////////////////////////////////////////////////////////////////
    public void createAppUI(Activity activity) {
        parent_activity = activity;
        wDir = activity.getFilesDir().getAbsolutePath();
        try {
            APP_VERSION = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.i(TAG, Utils.getStackTrace(e));
        }
        handler = new Handler(Looper.getMainLooper());

        vmdisplay = new VMDisplay(activity, this);
        vmdisplay.setBackgroundColor(bgcolor);
        desktop_view = new VMDesktopView(activity, this);
        vmdisplay.addView(desktop_view);
        notify_view = new TextView(activity);
        notify_view.setTextColor(Color.WHITE);
        vmdisplay.addView(notify_view);
        activity.setContentView(vmdisplay);

        // 恢复上次保存的屏幕方向
        String cfgDir = wDir + "/app_boot_config/";
        if (new File(cfgDir + "cfg_Orientation_h.txt").exists()) {
            handler.post(new ApplyReverseLandscape());
        } else {
            String code = Utils.file_get_content(cfgDir + "cfg_Orientation.txt").trim();
            if (!Utils.isNullOrEmpty(code)) orientation = code;
            handler.post(new ApplySavedOrientation());
        }

        // 登录成功后才启动虚拟电脑
        new Thread(new DroidVM$47(this, this)).start();
    }

    @Override
    public void log(String log) {
        set_notify_msg(log);
    }

    @Override
    public void on_login_response(int code, String err, WXEntryActivity.WxUserInfo userinfo) {
        if (code != 0) {
            set_notify_msg(err);
            vmShutdown();
            return;
        }
        vmBoot();
    }

    /**
     * Starts the VM's console shell, connects the X desktop and maps the USB devices.
     */
    public void vmBoot() {
        Log.i(TAG, "vmBoot");
        console = new LibDroidTerm();
        String shell = new File("/system/bin/sh").exists() ? "/system/bin/sh" : "/bin/sh";
        console.startshell(new LibDroidTerm.TermHandler() {
            @Override
            public void on_process_exit(int exitcode) {
                Log.i(TAG, "console shell exited: " + exitcode);
            }

            @Override
            public void on_stdout(byte[] buf) {
                Log.i(TAG, new String(buf, StandardCharsets.UTF_8));
            }
        }, shell, wDir, 25, 80);

        Xvfb.ipc.config.workdir = wDir;
        desktop_view.connect();

        usbmgr = new ZZUsbDeviceMgr(parent_activity, wDir + "/exbin");
        usbmgr.start_monitor();
    }

    public void vmShutdown() {
        Log.i(TAG, "vmShutdown");
        if (console != null) {
            console.stop();
            console = null;
        }
        if (desktop_view != null) desktop_view.disconnect();
        if (usbmgr != null) {
            usbmgr.stop_monitor();
            usbmgr = null;
        }
    }

    public void set_notify_msg(final String msg) {
        Log.i(TAG, "notify: " + msg);
        if (parent_activity == null || notify_view == null) return;
        parent_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notify_view.setText(msg);
            }
        });
    }

    public void hidekeyboard() {
        InputMethodManager imm = (InputMethodManager) parent_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(parent_activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /** Hides the keyboard, turns the screen to the saved orientation and saves it again. */
    class ApplySavedOrientation implements Runnable {
        @Override
        public void run() {
            try {
                int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                hidekeyboard();
                if (!"sz".equals(orientation)) {
                    if ("sd".equals(orientation)) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    } else if ("hl".equals(orientation)) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    } else if ("hr".equals(orientation)) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    }
                }
                parent_activity.setRequestedOrientation(requestedOrientation);
                String cfgPath = wDir + "/app_boot_config/" + "cfg_Orientation.txt";
                Utils.file_put_content(cfgPath, orientation);
            } catch (Exception e) {
                Log.d(TAG, "屏幕方向无法切换为横屏\n" + e.getMessage());
            }
        }
    }

    /** Hides the keyboard, turns the screen to reverse landscape and saves that choice. */
    class ApplyReverseLandscape implements Runnable {
        @Override
        public void run() {
            try {
                hidekeyboard();
                parent_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                String cfgPath = wDir + "/app_boot_config/" + "cfg_Orientation_h.txt";
                Utils.file_put_content(cfgPath, "");
            } catch (Exception e) {
                Log.d(TAG, "屏幕方向无法切换为横屏\n" + e.getMessage());
            }
        }
    }

    public String ntvgetdevicename() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static void ntvsetauthkey(Activity activity, String key) {
        authkey = key;
    }

    ////////////////////////////////////////////////////////////////////////////
    //  Activity 生命周期的转发
    ////////////////////////////////////////////////////////////////////////////
    public void onNewIntent(Intent intent) {
        Log.d(TAG, "DroidVM onNewIntent: " + intent);
    }

    public void onActivityDestroy() {
        vmShutdown();
    }

    public void onAppPause() {
        if (desktop_view != null) desktop_view.screen_off();
    }

    public void onAppResume() {
        if (desktop_view != null) desktop_view.screen_on();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && xserver_display >= 0) vm_setXserverClipboard();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "DroidVM onConfigurationChanged: " + newConfig.orientation);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "DroidVM onActivityResult: " + requestCode + ", " + resultCode);
    }

    ////////////////////////////////////////////////////////////////////////////
    //  剪贴板
    ////////////////////////////////////////////////////////////////////////////
    public void vm_setXserverClipboard() {
        ClipboardManager cm = (ClipboardManager) parent_activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() < 1 || clip.getItemAt(0).getText() == null) return;
        desktop_view.xclient.ipc_setClipboardData(clip.getItemAt(0).getText().toString());
    }

    /** Puts text copied in the VM on the host clipboard. */
    void vm_setHostClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) parent_activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("droidvm", text));
    }

    /** Tells the VM's console shell the X display. */
    void vm_exportXserverDisplay() {
        ntvWriteStringCmd("export DISPLAY=:" + xserver_display);
    }

    ////////////////////////////////////////////////////////////////////////////
    //  接收文件
    ////////////////////////////////////////////////////////////////////////////
    /**
     * Copies the file sent (SEND) or opened (VIEW) with the app into the VM's desktop folder, a
     * game ROM into its roms folder. Returns the saved path, "" on failure.
     */
    public static String handle_assoc_open_Intent(Activity activity, Intent intent) {
        try {
            Uri uri = Intent.ACTION_SEND.equals(intent.getAction())
                    ? (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM) : intent.getData();
            if (uri == null) return "";
            String fname = new File(uri.getLastPathSegment()).getName();
            String ext = fname.substring(fname.lastIndexOf('.') + 1).toLowerCase();
            String home = activity.getFilesDir().getAbsolutePath() + "/home/";
            File dst = new File(home + (ROM_EXTS.contains(ext) ? "roms" : "Desktop"), fname);
            dst.getParentFile().mkdirs();
            try (InputStream in = activity.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(dst)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            }
            return dst.getAbsolutePath();
        } catch (Exception e) {
            Log.i(TAG, Utils.getStackTrace(e));
        }
        return "";
    }

    ////////////////////////////////////////////////////////////////////////////
    //  控制台shell 与 pty
    ////////////////////////////////////////////////////////////////////////////
    /** Writes a command line to the VM's console shell, if it runs. */
    public static void ntvWriteStringCmd(String cmd) {
        if (console != null) console.write_strcommand(cmd);
    }

    /** Runs a command with the host shell and returns its exit code. */
    public static native int ntvShellexec(String cmd);

    public static native int vmPtyNew(int rows, int cols);
    public static native String vmPtyGetSlavePath(int fd);
    public static native byte[] vmPtyRead(int fd);
    public static native int vmPtyWrite(int fd, byte[] data);
    public static native void vmPtyDel(int fd);
    public static native void setErrno(int errno);
    public static native int getErrno();

    ////////////////////////////////////////////////////////////////////////////
    //  内部类的访问器
    ////////////////////////////////////////////////////////////////////////////
    static Activity access$1700(DroidVM vm) {
        return vm.parent_activity;
    }

    static String access$4100(DroidVM vm) {
        return vm.APP_VERSION;
    }

    static boolean access$6800(DroidVM vm) {
        return vm.force_qrcode;
    }

    ////////////////////////////////////////////////////////////////////////////
    //  X 桌面
    ////////////////////////////////////////////////////////////////////////////
    public static class VMDesktopView extends SurfaceView implements SurfaceHolder.Callback {
        final DroidVM vm;
        Xvfb.ClientImplement xclient = null;
        private final XvfbNotifyInterface notify_cb = new XserverNotifyCallback();
        private SurfaceHolder surface_holder = null;

        public VMDesktopView(Context context, DroidVM vm) {
            super(context);
            this.vm = vm;
            getHolder().addCallback(this);
            setFocusable(true);
            setFocusableInTouchMode(true);
        }

        void connect() {
            xclient = new Xvfb.ClientImplement(vm.parent_activity, notify_cb);
        }

        void disconnect() {
            if (xclient != null) xclient.disconnect(vm.parent_activity);
        }

        private boolean connected() {
            return xclient != null && xclient.isServiceConnected();
        }

        void screen_on() {
            if (connected() && surface_holder != null) xclient.ipc_screen_on(surface_holder.getSurface(), 60);
        }

        void screen_off() {
            if (connected()) xclient.ipc_screen_off();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surface_holder = holder;
            screen_on();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            screen_off();
            surface_holder = null;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!connected()) return super.onTouchEvent(event);
            int mode;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    mode = Xvfb.XI_TouchBegin;
                    break;
                case MotionEvent.ACTION_MOVE:
                    mode = Xvfb.XI_TouchUpdate;
                    break;
                default:
                    mode = Xvfb.XI_TouchEnd;
                    break;
            }
            int ndx = event.getActionIndex();
            int orientation = getResources().getConfiguration().orientation;
            xclient.ipc_touchscr(orientation, mode, event.getPointerId(ndx), (int) event.getX(ndx), (int) event.getY(ndx), getWidth(), getHeight());
            return true;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (!connected()) return super.onKeyDown(keyCode, event);
            xclient.ipc_aKeydn(keyCode, event.getUnicodeChar());
            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            if (!connected()) return super.onKeyUp(keyCode, event);
            xclient.ipc_aKeyup(keyCode, event.getUnicodeChar());
            return true;
        }

        /**
         * Called by the X server (on a binder thread); the notice is handled on the UI thread.
         */
        class XserverNotifyCallback extends XvfbNotifyInterface.Stub {
            @Override
            public void onNotify(int what, int action, String param) {
                vm.parent_activity.runOnUiThread(new XserverNotice(what, action, param));
            }
        }

        /** One notice of the X server: started (action is the display), stopped, or text copied. */
        class XserverNotice implements Runnable {
            final int what;
            final int action;
            final String param;

            XserverNotice(int what, int action, String param) {
                this.what = what;
                this.action = action;
                this.param = param;
            }

            @Override
            public void run() {
                switch (what) {
                    case Xvfb.NC_XSERVER_STARTED:
                        vm.xserver_display = action;
                        Log.d(TAG, "xvfb status: started, DISPLAY: " + vm.xserver_display);
                        vm.vm_setXserverClipboard();
                        vm.vm_exportXserverDisplay();
                        break;
                    case Xvfb.NC_XSERVER_STOPPED:
                        Log.d(TAG, "xvfb status: stopped");
                        break;
                    case Xvfb.NC_XSERVER_ONCOPY:
                        Log.d(TAG, "虚拟系统中复制的字符串: " + param);
                        vm.vm_setHostClipboard(param);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //  工具函数
    ////////////////////////////////////////////////////////////////////////////
    public static class Utils {
        public static boolean isNullOrEmpty(String value) {
            return value == null || value.isEmpty();
        }

        public static String getStackTrace(Exception e) {
            return WXEntryActivity.getStackTrace(e);
        }

        /** The file's text, "" when it can't be read. */
        public static String file_get_content(String path) {
            try (InputStream in = new FileInputStream(path)) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                return "";
            }
        }

        public static boolean file_put_content(String path, String content) {
            try {
                File parent = new File(path).getParentFile();
                if (parent != null) parent.mkdirs();
                try (OutputStream out = new FileOutputStream(path)) {
                    out.write(content.getBytes(StandardCharsets.UTF_8));
                }
                return true;
            } catch (Exception e) {
                Log.i(TAG, getStackTrace(e));
                return false;
            }
        }

        /** Sleeps for the given microseconds. */
        public static void usleep(int us) {
            try {
                Thread.sleep(us / 1000, (us % 1000) * 1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
