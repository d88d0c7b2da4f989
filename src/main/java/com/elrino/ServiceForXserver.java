/*
 * Runs a native X server as a bound Android service. Loading the class first loads the native
 * library, trying four fixed file paths in turn and then the library packaged in the APK. Callers
 * bind, get mBinder as an IpcX11Server, call xserverStart to launch the server, then call
 * xserverSetSurface to give it an output surface and an input connection. After that, mouse, key
 * and text events are passed straight to native methods. mSurface is shared by xserverSetSurface,
 * xserverStop and clearSurface.
 */
package com.elrino;

import android.app.Service;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ServiceForXserver extends Service {
	/**
	 * Highest startId seen by onStartCommand, kept only as a running maximum.
	 */
	private int n_start_id = 0;
	private Surface mSurface;

	static public int BUTTON_CURSOR_MOVE= 0;
	static public int BUTTON_LEFT= 1;
	static public int BUTTON_MIDDLE= 2;
	static public int BUTTON_RIGHT= 3;
	static public int BUTTON_SCROLL= 4;

	static {
		loadso();
	}

	/**
	 * Any exception from File.exists, such as a security check failure, counts as "not found"
	 * instead of propagating.
	 */
	private static boolean fileIsExists(String strFile) {
		boolean bExist;
		try {
			File f=new File(strFile);
			if(f.exists())
				bExist = true;
			else
				bExist = false;
		}
		catch (Exception e) {
			bExist = false;
		}

		return bExist;
	}


	/**
	 * 向系统声明用jni库
	 */
	private static void loadso() {
		Log.d("droidvm","so库动态加载中");
		try{
			Log.d("droidvm","正常尝试: " + "/data/user/0/com.elrino/files/tools/xlorie/libXlorie.so");
			// The first existing path wins and later paths are not checked. System.loadLibrary is
			// reached only when all four files are missing.
			if(fileIsExists("/data/user/0/com.elrino/files/tools/xlorie/libXlorie.so")) {
				System.load("/data/user/0/com.elrino/files/tools/xlorie/libXlorie.so");
			}else{
				Log.d("droidvm","无此文件: " + "/data/user/0/com.elrino/files/tools/xlorie/libXlorie.so");
				Log.d("droidvm","正常尝试: " + "/data/data/com.elrino/files/tools/xlorie/libXlorie.so");
				if(fileIsExists("/data/data/com.elrino/files/tools/xlorie/libXlorie.so"))
					System.load("/data/data/com.elrino/files/tools/xlorie/libXlorie.so");
				else{
					Log.d("droidvm","无此文件: " + "/data/data/com.elrino/files/tools/xlorie/libXlorie.so");
					Log.d("droidvm","正常尝试: " + "/data/user/0/com.elrino/files/exbin/tools/xlorie/libXlorie.so");
					if(fileIsExists("/data/user/0/com.elrino/files/exbin/tools/xlorie/libXlorie.so")) {
						System.load("/data/user/0/com.elrino/files/exbin/tools/xlorie/libXlorie.so");
					}else{
						Log.d("droidvm","无此文件: " + "/data/user/0/com.elrino/files/exbin/tools/xlorie/libXlorie.so");
						Log.d("droidvm","正常尝试: " + "/data/data/com.elrino/files/exbin/tools/xlorie/libXlorie.so");
						if(fileIsExists("/data/data/com.elrino/files/exbin/tools/xlorie/libXlorie.so")) {
							System.load("/data/data/com.elrino/files/exbin/tools/xlorie/libXlorie.so");
						}else{
							Log.d("droidvm","无此文件: " + "/data/data/com.elrino/files/exbin/tools/xlorie/libXlorie.so");
							Log.d("droidvm","正常尝试从apk中加载");
							System.loadLibrary("Xlorie");
						}
					}
				}
			}
		}catch (Exception e){
			Log.d("droidvm", DroidVM.Utils.getStackTrace(e));
		}
	}


	/**
	 * Hands in-process callers the service object itself; onBind returns mBinder instead.
	 */
	public class LocalBinder extends Binder {
		ServiceForXserver getService() {
			return ServiceForXserver.this;
		}
	}


	private void clearSurface(){
		if(mSurface!=null){
			// A null dirty rect locks the whole surface, so the fill below covers every pixel
			// before it is posted.
			Canvas canvas = mSurface.lockCanvas(null);
			canvas.drawColor(Color.parseColor("#a08fe3"));
			mSurface.unlockCanvasAndPost(canvas);
		}
	}


	/**
	 * The single stub instance returned by onBind to every client.
	 */
	private final IpcX11Server mBinder = new IpcX11Server.Stub() {

		public void xserverStart(String[] args,String tmpdir){
			Log.d("droidvm", "ServiceForXserver mBinder.start() ...............................................................");
			Log.d("droidvm","xserverStart for xlorie");

			// Fixed X server options appended after the caller's arguments. For one caller
			// argument, new_args has 1 + 13 = 14 entries, and the caller's argument is at index 0.
			String[] xargs={"-ac", "-listen", "tcp", "+extension", "XTEST", "+extension", "XFIXES", "+extension", "DAMAGE", "+extension", "RANDR", "+extension", "DOUBLE-BUFFER"};
			String[] new_args=new String[args.length+xargs.length];
			System.arraycopy(args, 0, new_args, 0, args.length);
			System.arraycopy(xargs, 0, new_args, args.length, xargs.length);

			Log.d("droidvm","\n\nxlorie start args => "+ Arrays.toString(new_args)+"\n\n");

			Log.d("droidvm",String.format("xlorie setenv: TMPDIR=%s",tmpdir));
			// Set before start so the native server sees this TMPDIR when it starts.
			setenv("TMPDIR", tmpdir);
			// A failed start is only logged; the remote caller gets no error.
			if (!start(new_args)) {
				Log.d("droidvm", "fail to start xlorie");
			}

		}


		public void xserverSetSurface(Surface surface,int width,int height,int framerate){
			Log.d("droidvm","xserverSetSurface for xlorie");
			// Stored before windowChanged so clearSurface and xserverStop act on the same surface.
			mSurface=surface;
			windowChanged(mSurface);

			//inputdevice
			fdForInputDevice = getXConnectionForInputDevice();
			if (fdForInputDevice != null) {
				Log.d("droidvm", "getXConnection succ");
				// After detachFd, the ParcelFileDescriptor no longer owns the descriptor, so
				// closing it won't close the fd now held by native code.
				int fd = fdForInputDevice.detachFd();
				Log.d("droidvm", String.format("LorieViewconnect => fd_for_input_device: %d", fd));
				LorieViewconnect(fd);

				Log.d("droidvm", String.format("LorieViewsendWindowChange w: %d, h: %d, framerate: %d", width, height, framerate));
				// Only sent when the input connection was obtained; otherwise the width, height
				// and framerate are dropped.
				LorieViewsendWindowChange(width,height,framerate);

			} else {
				Log.d("droidvm", "getXConnection fail");
			}
		}

		public void xserverStop(){
			Log.d("droidvm","xserverStop for xlorie");
			// Only clears the Java reference; nothing here tells the native server to stop.
			mSurface=null;
		}


		public void sendMouseEvent(float x,float y,int whichButton,boolean button_down,boolean relative){
			LorieViewsendMouseEvent(x,y, whichButton, button_down, relative);
		}


		public void sendKBEvent(int scanCode,int keyCode,boolean down){
			LorieViewsendKeyEvent(scanCode,keyCode,down);
		}


		public void SendTextEvent(String eventdata) throws RemoteException {
			try {
				// Text is passed as UTF-8 bytes. The log line runs only after a successful send. A
				// null eventdata throws inside the try and is logged, so no exception reaches the
				// caller.
				LorieViewsendTextEvent(eventdata.getBytes(StandardCharsets.UTF_8));
				Log.d("droidvm", "xlorie SendTextEvent: |" + eventdata + "|");
			} catch (Exception e) {
				Log.d("droidvm", DroidVM.Utils.getStackTrace(e));
			}
		}
	};



	/**
	 * Inner class declaring native methods whose JNI symbols are named after this nested class;
	 * resetIme and clientConnectedStateChanged do nothing.
	 */
	class LorieView{

		public LorieView(){}

		public void resetIme() {}

		public void clientConnectedStateChanged() {}

		native void startLogcat(int fd);
		native void connect(int fd);
		native boolean connected();
		native boolean requestConnection();

		native void handleXEvents();

		native void sendWindowChange(int width, int height, int framerate, String name);
		native void sendMouseEvent(float x, float y, int which, boolean down, boolean relative);
		native void sendTouchEvent(int action, int id, int x, int y);
		native boolean sendKeyEvent(int scanCode, int keyCode, boolean down);
		native void sendTextEvent(byte [] text);
		native void sendUnicodeEvent(int code);
		native void sendStylusEvent(float x, float y, int pressure, int tiltX, int tiltY, int orientation, int buttons, boolean eraser, boolean mouseMode);

		native void requestStylusEnabled(boolean enabled);
		native void sendClipboardEvent(byte[] text);
		native void sendClipboardAnnounce();
		native void setClipboardSyncEnabled(boolean enabled, boolean primary);

		native void nativeInit();
		native void surfaceChanged(Surface surface);
	}



	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("droidvm", "ServiceForXserver onCreate ...............................................................");
	}


	@Override
	public void onDestroy() {
		Log.d("droidvm", "ServiceForXserver onDestroy ..............................................................");
		super.onDestroy();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("droidvm", "ServiceForXserver onStartCommand .........................................................");
		// Keeps Service's default restart mode as the return value.
		int i= super.onStartCommand(intent, flags, startId);

		if (n_start_id < startId) {
			n_start_id = startId;
		}
		// the intent is null when the system restarts the service, and Log rejects a null message
		String tmpstr = intent != null ? intent.getStringExtra("data") : null;
		Log.d("droidvm", String.valueOf(tmpstr));

		return i;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.d("droidvm", "ServiceForXserver onTaskRemoved .........................................................");
		super.onTaskRemoved(rootIntent);
	}



	@Override
	public IBinder onBind(Intent intent) {
		Log.d("droidvm", "ServiceForXserver onBind .................................................................");
		// Every bind receives the same stub, so all clients share one server and one mSurface.
		return mBinder.asBinder();
	}


	@Override
	public boolean onUnbind(Intent intent) {
		Log.d("droidvm", "ServiceForXserver onUnbind ...............................................................");
		// The default return value means onRebind is not called for later binds.
		return super.onUnbind(intent);
	}


	/**
	 * JNI entry points in the loaded library. Static ones receive the class, not this instance, so
	 * changing whether a method is static changes the native signature it needs.
	 */
	public native void windowChanged(Surface surface);
	static native void LorieViewconnect(int fd);
	native void LorieViewhandleXEvents();
	static native void LorieViewsendWindowChange(int width,int height,int framerate);
	public native void LorieViewsendMouseEvent(float x, float y, int whichButton, boolean button_down, boolean relative);
	public native void LorieViewsendTouchEvent(int action, int id, int x, int y);
	public native boolean LorieViewsendKeyEvent(int scanCode, int keyCode, boolean down);
	public native void LorieViewsendTextEvent(byte [] text);
	public native void LorieViewsendUnicodeEvent(int code);
	static native void LorieViewsetClipboardSyncEnabled(boolean enabled);
	static native void LorieViewstartLogcat(int fd);
	public native ParcelFileDescriptor getLogcatOutput();
	public native ParcelFileDescriptor getXConnectionForInputDevice();
	private static native boolean connected();
	public static native void setenv(String name, String value);
	public static native boolean start(String[] args);
	private ParcelFileDescriptor fdForInputDevice;
}
