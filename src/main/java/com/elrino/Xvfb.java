/*
 * Connects an Android activity to an X server that runs through native code inside an Android
 * Service, and holds the constants and settings that both sides share. ClientImplement starts and
 * binds AndroidService, whose onBind hands out a single ServerImplement binder. Once connected,
 * the client registers its notify callback together with ipc.config, and that registration is what
 * calls Xvfb_start with server_args. After that, each ipc_* call on the client is a binder call to
 * the matching ServerImplement method, which passes its arguments to a native Xvfb_* method and
 * returns the native result. Notifications flow back the other way through notifyApp to each
 * registered XvfbNotifyInterface.
 */
package com.elrino;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Choreographer;
import android.view.Surface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface Xvfb {
	/**
	 * Static settings read by both client and service code. When the service runs in its own
	 * process it has its own copy of these statics, so the client's config reaches it only as the
	 * registerCallback argument.
	 */
	class ipc {
		// app内设置 XServer 后台显示的颜色值
		public static int gui_srv_bgcolor = Color.parseColor("#038fe3");
		/**
		 * The client sends this with its registration in onServiceConnected. On the service side,
		 * registerCallback replaces it with any non-null config it receives and starts the server
		 * from it.
		 */
		public static XvfbConfig config = new XvfbConfig();
		// gui_srv_libname 指定将被加载的本地静态库名
		public static String gui_srv_libname = "droidvm-xvfb";
	}

	static final String TAG = "Xvfb";

	/**
	 * Notify codes numbered from 1: STARTED is 1, STOPPED 2, ONCOPY 3 and MESSAGE 4.
	 */
	final static int NC_XSERVER_STARTED = 0x01;
	final static int NC_XSERVER_STOPPED = NC_XSERVER_STARTED + 1;
	final static int NC_XSERVER_ONCOPY  = NC_XSERVER_STARTED + 2;
	final static int NC_XSERVER_MESSAGE = NC_XSERVER_STARTED + 3;

	/**
	 * Mouse button codes 1 to 7, in the order of the list on ipc_mouse_button: left 1, middle 2,
	 * right 3, wheel up 4, wheel down 5, wheel left 6, wheel right 7.
	 */
	final static int XI_ButtonLeft = 0x0001;
	final static int XI_ButtonMiddle = XI_ButtonLeft + 1;
	final static int XI_ButtonRight = XI_ButtonMiddle + 1;
	final static int XI_ButtonWheelup = XI_ButtonRight + 1;
	final static int XI_ButtonWheeldn = XI_ButtonWheelup + 1;
	final static int XI_ButtonWheell = XI_ButtonWheeldn + 1; // Left
	final static int XI_ButtonWheelr = XI_ButtonWheell + 1; // Right

	/**
	 * Event-type codes, numbered separately from the button codes above: key press 2, key release
	 * 3, button press 4, button release 5.
	 */
	final static int XI_ButtonPress = 0x0004;
	final static int XI_ButtonRelease = XI_ButtonPress + 1;
	final static int XI_KeyPress = 0x0002;
	final static int XI_KeyRelease = XI_KeyPress + 1;
	/**
	 * Motion is 6, and the touch codes below count from it: begin is 6 + 12 = 18, update 19, end
	 * 20.
	 */
	final static int XI_Motion = 0x0006; // 移动鼠标, 非划屏

	// touch press
	final static int XI_TouchBegin = XI_Motion + 12; // Finger down
	// touch movement
	final static int XI_TouchUpdate = XI_TouchBegin + 1; // Finger move
	// touch release
	final static int XI_TouchEnd = XI_TouchUpdate + 1; // Finger up

	/**
	 * IPC客户端：Activity与服务的连接器
	 */
	public static class ClientImplement implements ServiceConnection, Choreographer.FrameCallback {
		/**
		 * Listener handed to the service on connect and removed again in disconnect.
		 */
		private XvfbNotifyInterface cb_notify = null;
		/**
		 * Binder interface to the service. It is null until onServiceConnected and again after
		 * disconnect or onServiceDisconnected, which is exactly what isServiceConnected reports.
		 */
		private XvfbInterface xvfb = null;

		/**
		 * Starts the service and requests a binding at once. The binding completes later through
		 * onServiceConnected, so the ipc_* calls cannot be used straight after construction.
		 */
		public ClientImplement(Activity activity, XvfbNotifyInterface cb) {
			cb_notify = cb;

			// 使用显式Intent确保安全性
			Intent intent = new Intent(activity, AndroidService.class);
			// Names the nested service class by its binary name, with $ between outer and nested
			// class, which is the form the manifest declaration uses.
			intent.setComponent(new ComponentName(activity.getPackageName(),
					"com.elrino.Xvfb$AndroidService"));

			// Only logged; this lookup result does not affect the start or the bind below.
			ComponentName className = intent.resolveActivity(activity.getPackageManager());
			Log.d(TAG, "正在启动服务 ...............................................................................");
			// Check process start
			Log.d(TAG, "Xvfb.StartAndroidServiceAsync - PID: " + android.os.Process.myPid());
			Log.d(TAG, "Xvfb.StartAndroidServiceAsync - Resolved className: " + className);

			// 启动服务
			className = activity.startService(intent);
			if (className != null) {
				Log.d("Service", "服务启动成功: " + className);
			} else {
				Log.d(TAG, "服务启动失败 ...............................................................................");
				Log.d(TAG, "AndroidManifest.xml 中声明过服务了吗？若未声明, 请参考下面声明语句:");
				Log.d(TAG, "<service android:name=\"com.elrino.Xvfb$AndroidService\" android:exported=\"false\" android:process=\":Xvfb\" />");
				Log.d(TAG, "");
			}
			// BIND_AUTO_CREATE creates the service if the binding needs it. A false result means
			// the request was refused and no onServiceConnected will follow.
			boolean success = activity.bindService(intent, this, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
			if (!success) {
				Log.d(TAG, "服务绑定失败 ...............................................................................");
			} else {
				Log.d(TAG, "服务绑定已申请");
			}
		}

		private void set_vsync_cb() {
		}

		private void del_vsync_cb() {
		}

		/**
		 * No-op when not connected. The callback is unregistered while the binder is still usable,
		 * before unbinding; clearing xvfb afterwards makes later screen_off and vsync calls return
		 * 0.
		 */
		public void disconnect(Activity activity) {
			if (xvfb == null) return;
			try {
				xvfb.unregisterCallback(cb_notify);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			activity.unbindService(this);
			xvfb = null;
		}
		
		/**
		 * Choreographer frame callback: each frame tick is passed on to the service as a vsync
		 * call.
		 */
		@Override
		public void doFrame(long frameTimeNanos) {
			ipc_screen_vsync();
			set_vsync_cb();
		}

		/**
		 * Call this and the forwarders below it only after connecting, since xvfb is dereferenced
		 * without a null check. A RemoteException is printed and 0 is returned.
		 */
		public int ipc_aKeydn(int keycode, int unicode) {
			try {
				return xvfb.ipc_aKeydn(keycode, unicode);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}

		public int ipc_aKeyup(int keycode, int unicode) {
			try {
				return xvfb.ipc_aKeyup(keycode, unicode);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}

		public int ipc_jKey(int scancode) {
			try {
				return xvfb.ipc_jKey(scancode);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}

		public int ipc_jKeydn(int scancode) {
			try {
				return xvfb.ipc_jKeydn(scancode);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}

		public int ipc_jKeyup(int scancode) {
			try {
				return xvfb.ipc_jKeyup(scancode);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}

		/**
		 * Xserver-XA 协议, 鼠标按键
		 *
		 *   1 - Left Mouse
		 *   2 - Middle Mouse
		 *   3 - Right Mouse
		 *   4 - Wheel-up
		 *   5 - Wheel-dn
		 *   6 - Wheel-left
		 *   7 - Wheel-right
		 *
		 * @param button 鼠标按键键码
		 * @param pressed 按下(true)或释放(false)
		 */
		public int ipc_mouse_button(int button, boolean pressed) {
			try {
				// pressed stays a boolean across the binder; ServerImplement turns it into 1 or 0
				// for the native code.
				return xvfb.ipc_mouse_button(button, pressed);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}

		public int ipc_mouse_moveby(int x, int y) {
			try {
				return xvfb.ipc_mouse_moveby(x, y);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}

		public int ipc_mouse_moveto(int x, int y) {
			try {
				return xvfb.ipc_mouse_moveto(x, y);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}

		/**
		 * Xserver-XA 协议, 鼠标按键
		 *
		 *   1 - Left Mouse
		 *   2 - Middle Mouse
		 *   3 - Right Mouse
		 *   4 - Wheel-up
		 *   5 - Wheel-dn
		 *   6 - Wheel-left
		 *   7 - Wheel-right
		 *
		 * @param button 鼠标按键键码
		 */
		public int ipc_mouse_press(int button) {
			try {
				return xvfb.ipc_mouse_press(button);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}

		public int ipc_mouse_release(int button) {
			try {
				return xvfb.ipc_mouse_release(button);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}

		/**
		 * Returns 0 without making a call when not connected.
		 */
		public int ipc_screen_off() {
			if (xvfb == null) return 0;
			try {
				del_vsync_cb();
				return xvfb.ipc_screen_off();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}

		public int ipc_screen_on(Surface surface, int appFramerate) {
			// surface is dereferenced here, so it must be non-null.
			Log.d(TAG, "ipc_screen_on, surface: " + surface.toString() + ", appFramerate: " + appFramerate);
			try {
				set_vsync_cb();
				return xvfb.ipc_screen_on(surface, appFramerate);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}

		/**
		 * Returns 0 when not connected, so a frame tick that arrives before connecting or after
		 * disconnecting does nothing.
		 */
		public int ipc_screen_vsync() {
			if (xvfb == null) return 0;
			try {
				return xvfb.ipc_screen_vsync();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}

		public int ipc_sendUtf8str(String str) {
			try {
				return xvfb.ipc_sendUtf8str(str);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}

		public int ipc_setClipboardData(String str) {
			try {
				return xvfb.ipc_setClipboardData(str);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}

		/**
		 * The seven touch values pass through unchanged; ipc_touchpad and ipc_touchscr take the
		 * same layout.
		 */
		public int ipc_touchabs(int orientation, int mode, int id, int x, int y, int width, int height) {
			try {
				return xvfb.ipc_touchabs(orientation, mode, id, x, y, width, height);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}

		public int ipc_touchlng() {
			try {
				return xvfb.ipc_touchlng();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}

		public int ipc_touchpad(int orientation, int mode, int id, int x, int y, int width, int height) {
			try {
				return xvfb.ipc_touchpad(orientation, mode, id, x, y, width, height);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}

		public int ipc_touchscr(int orientation, int mode, int id, int x, int y, int width, int height) {
			try {
				return xvfb.ipc_touchscr(orientation, mode, id, x, y, width, height);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return 0;
		}

		public boolean isServiceConnected() {
			return (xvfb != null);
		}

		/**
		 * This and onNullBinding only log; xvfb keeps whatever value it had.
		 */
		@Override
		public void onBindingDied(ComponentName name) {
			Log.e(TAG, "onBindingDied: " + name);
		}

		@Override
		public void onNullBinding(ComponentName name) {
			Log.e(TAG, "❌❌❌ onNullBinding 被调用！");
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(TAG, "Xvfb.onServiceConnected");
			// Wraps the binder returned by AndroidService.onBind; from here on the ipc_* calls can
			// reach the service.
			xvfb = XvfbInterface.Stub.asInterface(service);
			try {
				Log.d(TAG, "Xvfb.registerCallback");
				// On ServerImplement this registration also stores the config and runs Xvfb_start,
				// so connecting is what starts the server.
				xvfb.registerCallback(cb_notify, ipc.config);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.d(TAG, "Xvfb.AndroidService onServiceDisconnected ..................................................");
			// Called when the service connection is lost, not on unbind. Clearing xvfb makes the
			// null-checked calls return 0.
			xvfb = null;
		}
	}

	/**
	 * IPC服务端：Android Service的AIDL接口实现
	 * <p>
	 * 是Xserver的实际使用者
	 */
	public static class ServerImplement extends XvfbInterface.Stub {
		/**
		 * A CopyOnWriteArrayList lets notifyApp and unregisterCallback remove entries while
		 * iterating, because each loop walks a snapshot.
		 */
		private final List<XvfbNotifyInterface> callbacks = new CopyOnWriteArrayList<XvfbNotifyInterface>();

		static {
			// Runs once when the class is initialised. A failure is only logged, and any later
			// native call then throws UnsatisfiedLinkError.
			try {
				System.loadLibrary(ipc.gui_srv_libname);
			} catch (Exception | UnsatisfiedLinkError e) {
				Log.d(TAG, "静态库加载失败");
			}
		}

		public ServerImplement() {
			Log.d(TAG, "ServerImplement.ServerImplement");
		}

		/**
		 * Native entry points. Each ipc_* override below calls the one with the same suffix and
		 * returns its int unchanged.
		 */
		public native int Xvfb_aKeydn(int keycode, int unicode);
		public native int Xvfb_aKeyup(int keycode, int unicode);
		public native int Xvfb_jKey(int scancode);
		public native int Xvfb_jKeydn(int scancode);
		public native int Xvfb_jKeyup(int scancode);
		
		public native int Xvfb_mouse_button(int button, int pressed);
		public native int Xvfb_mouse_moveby(int x, int y);
		public native int Xvfb_mouse_moveto(int x, int y);
		public native int Xvfb_mouse_press(int button);
		public native int Xvfb_mouse_release(int button);
		public native int Xvfb_screen_off();
		public native int Xvfb_screen_on(Surface surface, int framerate);
		public native int Xvfb_screen_vsync();
		public native int Xvfb_sendUtf8str(String str);
		public native int Xvfb_setClipboardData(String str);
		/**
		 * Takes the argument list built in registerCallback, a callback name and the config
		 * fields.
		 */
		public native int Xvfb_start(String[] args, String cb, String workdir, boolean compatibilityMode, boolean enable_glamor);

		public native int Xvfb_touchabs(int orientation, int mode, int id, int x, int y, int width, int height);
		public native int Xvfb_touchlng();
		public native int Xvfb_touchpad(int orientation, int mode, int id, int x, int y, int width, int height);
		public native int Xvfb_touchscr(int orientation, int mode, int id, int x, int y, int width, int height);

		/**
		 * Static, so it can be called without a server instance; it takes a surface and a color
		 * int.
		 */
		public static native int Xvfb_client_side_surface_clear(Surface surface, int bgcolor);

		/**
		 * The stub is itself the binder, so onBind can return it directly.
		 */
		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public int ipc_aKeydn(int keycode, int unicode) {
			return Xvfb_aKeydn(keycode, unicode);
		}

		@Override
		public int ipc_aKeyup(int keycode, int unicode) {
			return Xvfb_aKeyup(keycode, unicode);
		}

		@Override
		public int ipc_jKey(int scancode) {
			return Xvfb_jKey(scancode);
		}

		@Override
		public int ipc_jKeydn(int scancode) {
			return Xvfb_jKeydn(scancode);
		}

		@Override
		public int ipc_jKeyup(int scancode) {
			return Xvfb_jKeyup(scancode);
		}

		@Override
		public int ipc_mouse_button(int button, boolean pressed) {
			// The native side takes the state as an int: true becomes 1 and false becomes 0.
			return Xvfb_mouse_button(button, pressed ? 1 : 0);
		}

		@Override
		public int ipc_mouse_moveby(int x, int y) {
			return Xvfb_mouse_moveby(x, y);
		}

		@Override
		public int ipc_mouse_moveto(int x, int y) {
			return Xvfb_mouse_moveto(x, y);
		}

		@Override
		public int ipc_mouse_press(int button) {
			return Xvfb_mouse_press(button);
		}

		@Override
		public int ipc_mouse_release(int button) {
			return Xvfb_mouse_release(button);
		}

		@Override
		public int ipc_screen_off() {
			return Xvfb_screen_off();
		}

		@Override
		public int ipc_screen_on(Surface surface, int framerate) {
			return Xvfb_screen_on(surface, framerate);
		}

		@Override
		public int ipc_screen_vsync() {
			return Xvfb_screen_vsync();
		}

		@Override
		public int ipc_sendUtf8str(String str) {
			return Xvfb_sendUtf8str(str);
		}

		@Override
		public int ipc_setClipboardData(String str) {
			return Xvfb_setClipboardData(str);
		}

		@Override
		public int ipc_touchabs(int orientation, int mode, int id, int x, int y, int width, int height) {
			return Xvfb_touchabs(orientation, mode, id, x, y, width, height);
		}

		@Override
		public int ipc_touchlng() {
			return Xvfb_touchlng();
		}

		@Override
		public int ipc_touchpad(int orientation, int mode, int id, int x, int y, int width, int height) {
			return Xvfb_touchpad(orientation, mode, id, x, y, width, height);
		}

		@Override
		public int ipc_touchscr(int orientation, int mode, int id, int x, int y, int width, int height) {
			return Xvfb_touchscr(orientation, mode, id, x, y, width, height);
		}

		/**
		 * Calls onNotify on each registered callback and drops any callback whose call throws
		 * RemoteException, which the snapshot iteration allows in the middle of the loop. Through
		 * the Proxy the call is one-way, so the loop does not wait for the client.
		 */
		public void notifyApp(int what, int action, String param) {
			Log.d(TAG, "ServerImplement.notifyApp, " + callbacks.size() + " items to notify");
			for (XvfbNotifyInterface cb : callbacks) {
				try {
					Log.d(TAG, "调用客户端的回调方法（oneway 异步，不阻塞）");
					cb.onNotify(what, action, param);
				} catch (RemoteException e) {
					callbacks.remove(cb);
				}
			}
		}


		/**
		 * A null callback is not added and a null config keeps the stored one, but Xvfb_start runs
		 * either way. Registering the same callback twice adds two entries, so it is notified
		 * twice, and each call reaches Xvfb_start again.
		 */
		@Override
		public void registerCallback(XvfbNotifyInterface cb, XvfbConfig config) {
			Log.d(TAG, "ServerImplement.registerCallback");
			if (cb != null) {
				callbacks.add(cb);
				Log.d(TAG, "ServerImplement.registerCallback, " + callbacks.size() + " items after operation");
			}

			// 保存配置到 ipc.config
			if (config != null) {
				ipc.config = config;
			}

			// 使用保存的配置启动服务
			XvfbConfig cfg = ipc.config;

			try {
				Log.d(TAG, "Xvfb_start workdir: " + cfg.workdir + ", compatibilityMode: " + cfg.compatibilityMode + ", enable_glamor: " + cfg.enable_glamor);
				// args1 is an empty list of extra arguments appended after server_args. With it
				// empty, args is a 19-element copy of server_args (19 + 0).
				String[] args1 = {};
				String[] args = new String[Xvfb.server_args.length + args1.length];
				System.arraycopy(Xvfb.server_args, 0, args, 0, Xvfb.server_args.length);
				System.arraycopy(args1, 0, args, Xvfb.server_args.length, args1.length);
				// Passes the name of notifyApp as the callback argument.
				Xvfb_start(args, "notifyApp", cfg.workdir, cfg.compatibilityMode, cfg.enable_glamor);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void unregisterCallback(XvfbNotifyInterface cb) {
			if (cb != null) {
				// Matches by underlying binder rather than by wrapper object, and removes every
				// match, so all duplicate registrations of one client go at once.
				for (XvfbNotifyInterface c : callbacks) if (c.asBinder() == cb.asBinder()) callbacks.remove(c);
				Log.d(TAG, "ServerImplement.unregisterCallback, " + callbacks.size() + " items after operation");
			}
		}
	}

	/**
	 * X server command-line options: no TCP listener, a local-socket listener, seven extensions
	 * enabled with +extension, and -noreset so the server does not reset when its last client
	 * disconnects.
	 */
	static String[] server_args = new String[]{
			"-nolisten", "tcp",
			"-listen", "local",
			"+extension", "XTEST",
			"+extension", "XFIXES",
			"+extension", "DAMAGE",
			"+extension", "RANDR",
			"+extension", "DOUBLE-BUFFER",
			"+extension", "DRI3",
			"+extension", "SECURITY",
			"-noreset",
	};

	/**
	 * Android Service实现类，供IPC服务端使用
	 * <p>
	 * 多进程模式下，Android Service由系统启动，用于托管IPC服务端(ServerImplement)
	 */
	public class AndroidService extends Service {
		/**
		 * Created lazily by onBind or onStartCommand, whichever runs first, and then reused by
		 * both.
		 */
		private ServerImplement server = null;
		private IBinder binder = null;
		private IBinder.DeathRecipient deathRecipient = null;

		/**
		 * 服务重启或多个Client绑定时，各onBind调用所获得的对象实例是相等的
		 */
		@Override
		public IBinder onBind(Intent intent) {
			Log.d(TAG, "Xvfb.AndroidService onBind .................................................................");
			// This lock pairs with the one in onStartCommand, so the two paths cannot each create
			// a server.
			synchronized (this) {
				if (server == null) {
					server = new ServerImplement();
					binder = server.asBinder();
				}
			}
			return binder;
		}

		@Override
		public void onCreate() {
			super.onCreate();
			Log.d(TAG, "Xvfb.AndroidService onCreate ...............................................................");
			// Check process start
			Log.d(TAG, "Xvfb.AndroidService onCreate - PID: " + android.os.Process.myPid());
		}

		@Override
		public void onDestroy() {
			Log.d(TAG, "Xvfb.AndroidService onDestroy ..............................................................");
			super.onDestroy();
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			Log.d(TAG, "Xvfb.AndroidService onStartCommand .........................................................");
			// Keeps the restart mode that Service returns by default.
			int ret = super.onStartCommand(intent, flags, startId);

			synchronized (this) {
				if (server == null) {
					server = new ServerImplement();
					binder = server.asBinder();
				}
			}

			// A new recipient is made on each start command and linked to the service's own
			// binder; when it fires, it unlinks itself.
			deathRecipient = new IBinder.DeathRecipient() {
				@Override
				public void binderDied() {
					Log.d(TAG, "Xvfb.AndroidService binderDied .............................................................");
					AndroidService.this.binder.unlinkToDeath(this, 0);
				}
			};


			try {
				binder.linkToDeath(deathRecipient, 0);
				Log.d(TAG, "Successfully linked to death recipient");
			} catch (RemoteException e) {
				Log.e(TAG, "Failed to link to death recipient", e);
			}
			return ret;
		}

		@Override
		public void onTaskRemoved(Intent rootIntent) {
			Log.d(TAG, "Xvfb.AndroidService onTaskRemoved ..........................................................");
			super.onTaskRemoved(rootIntent);
		}


		@Override
		public boolean onUnbind(Intent intent) {
			Log.d(TAG, "Xvfb.AndroidService onUnbind ...............................................................");
			return super.onUnbind(intent);
		}
	}
}
