/*
 * Boots the VM with the X server service bound to either its real binder or a recording subclass,
 * then checks what reaches the server. The checks cover screen on and off, touches, keys,
 * clipboard text in both directions and the shell's DISPLAY. boot waits for the sign-in refusal
 * first, then binds the server and starts the VM, and the @After method shuts the VM down again.
 * One test drives callback registration directly with raw binders and no VM.
 */
package com.elrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class XvfbDesktopTest {
    /** The stand-in X server, noting the calls that reach it. */
    static class Recorder extends Xvfb.ServerImplement {
        /**
         * Copy-on-write because calls can be added from threads other than the one that asserts.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        /**
         * Each override notes the call and then defers to the real implementation, so the server
         * still behaves normally.
         */
        @Override public int ipc_setClipboardData(String s) {
            calls.add("clip " + s);
            return super.ipc_setClipboardData(s);
        }

        @Override public int ipc_screen_on(Surface s, int rate) {
            calls.add("on " + rate);
            return super.ipc_screen_on(s, rate);
        }

        @Override public int ipc_screen_off() {
            calls.add("off");
            return super.ipc_screen_off();
        }

        /**
         * Only the mode, pointer id and position are noted; the size arguments are not compared.
         */
        @Override public int ipc_touchscr(int o, int mode, int id, int x, int y, int w, int h) {
            calls.add("touch " + mode + " " + id + " " + x + "," + y);
            return super.ipc_touchscr(o, mode, id, x, y, w, h);
        }

        @Override public int ipc_aKeydn(int key, int uni) {
            calls.add("down " + key + " " + (char) uni);
            return super.ipc_aKeydn(key, uni);
        }

        @Override public int ipc_aKeyup(int key, int uni) {
            calls.add("up " + key + " " + (char) uni);
            return super.ipc_aKeyup(key, uni);
        }
    }

    MainActivity activity;

    /** Starts the app, lets its sign-in fail, then boots the VM as a granted sign-in would. */
    DroidVM boot(IBinder server, String hostClip) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.until(() -> "二维码拉取失败".equals(MainActivityTest.notifyLine(activity).getText().toString()));
        // The text is put on the host clipboard before boot, so the first clipboard push during
        // boot carries it.
        if (hostClip != null) clipboard().setPrimaryClip(ClipData.newPlainText("t", hostClip));
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity.getPackageName(), "com.elrino.Xvfb$AndroidService"), server);
        DroidVM vm = activity.vmlocal;
        vm.vmBoot();
        // Display 0 is what the shell later sees as DISPLAY :0.
        Wait.until(() -> vm.xserver_display == 0);
        return vm;
    }

    ClipboardManager clipboard() {
        return (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    DroidVM.VMDesktopView desktop() {
        // The desktop view is the first child of the same layout that holds the notify line.
        return (DroidVM.VMDesktopView) ((ViewGroup) MainActivityTest.notifyLine(activity).getParent()).getChildAt(0);
    }

    @After
    public void shutdown() {
        // This stops the VM even when an assertion failed; activity stays null if boot never built
        // it.
        if (activity != null) activity.vmlocal.vmShutdown();
    }

    @Test
    public void desktopStartsAndTheShellGetsItsDisplay() throws Exception {
        // This is the real server's binder, so the desktop client connects to a working service.
        IBinder server = Robolectric.buildService(Xvfb.AndroidService.class).create().get().onBind(new Intent());
        boot(server, null);
        assertTrue(desktop().xclient.isServiceConnected());
        DroidVM.ntvWriteStringCmd("echo D=$DISPLAY");
        // The console shell's output goes to the droidvm log, where the exported display appears.
        Wait.until(() -> ShadowLog.getLogsForTag("droidvm").stream().anyMatch(l -> l.msg.contains("D=:0")));
    }

    @Test
    public void clipboardGoesBothWays() throws Exception {
        Recorder server = new Recorder();
        DroidVM vm = boot(server, "host text");
        // Boot makes exactly one call: the host text pushed to the server.
        assertEquals(List.of("clip host text"), server.calls);
        // Focus back: the host clipboard is pushed again.
        clipboard().setPrimaryClip(ClipData.newPlainText("t", "later"));
        // Regaining window focus pushes the host clipboard again, and that becomes the second
        // recorded call.
        activity.onWindowFocusChanged(true);
        assertEquals("clip later", server.calls.get(1));
        // Text copied in the VM reaches the host clipboard.
        server.notifyApp(Xvfb.NC_XSERVER_ONCOPY, 0, "vm text");
        // The copy notice is handled later, so the test polls the host clipboard.
        Wait.until(() -> "vm text".equals(String.valueOf(clipboard().getPrimaryClip().getItemAt(0).getText())));
    }

    @Test
    public void callbackUnregisteredThroughANewProxyIsNoLongerNotified() throws Exception {
        List<Integer> notified = new CopyOnWriteArrayList<>();
        Binder client = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Every transaction code is noted, whatever the call.
                notified.add(code);
                return true;
            }
        };
        Xvfb.ServerImplement server = new Xvfb.ServerImplement();
        // A client in another process: each call hands over a new proxy for its binder.
        server.registerCallback(XvfbNotifyInterface.Stub.asInterface(client), null);
        assertEquals(1, notified.size()); // the server's start
        server.unregisterCallback(XvfbNotifyInterface.Stub.asInterface(client));
        server.notifyApp(Xvfb.NC_XSERVER_MESSAGE, 0, "m");
        // The count is still one, so unregistering with a different proxy for the same binder must
        // stop later notices.
        assertEquals(1, notified.size());
    }

    @Test
    public void screenTouchAndKeysReachTheServer() throws Exception {
        Recorder server = new Recorder();
        boot(server, null);
        DroidVM.VMDesktopView view = desktop();
        Surface surface = new Surface(new SurfaceTexture(0));
        // Only getSurface is answered; any other method returns null, which throws for a primitive
        // return, so the view may ask this holder only for its surface.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (p, m, a) -> m.getName().equals("getSurface") ? surface : null);
        // Creating the surface turns the screen on at rate 60.
        view.surfaceCreated(holder);
        long t = SystemClock.uptimeMillis();
        // A touch down at 12,34 becomes an XI_TouchBegin for pointer 0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 12, 34, 0));
        // KEYCODE_A is sent with its character a, on both key down and key up.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // Pausing turns the screen off. Resuming turns it back on because the surface is still
        // held, and destroying the surface turns it off again.
        activity.vmlocal.onAppPause();
        activity.vmlocal.onAppResume();
        view.surfaceDestroyed(holder);
        assertEquals(List.of("on 60", "touch " + Xvfb.XI_TouchBegin + " 0 12,34",
                "down " + KeyEvent.KEYCODE_A + " a", "up " + KeyEvent.KEYCODE_A + " a", "off", "on 60", "off"), server.calls);
    }
}
