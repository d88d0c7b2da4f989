/*
 * Handles the bind callbacks of a bound service. On connect, it turns the returned binder into an
 * interface with Xvfb.ServerImplement.asInterface, keeps that interface, and also passes the raw
 * binder to Xvfb.IBinderToInterface.
 */
package com.elrino;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

final class XvfbServiceConnection implements ServiceConnection {
	
	private IInterface serverInterface = null;
	private Activity activity = null;

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.d("Xvfb", "Xvfb.ServiceConnection onServiceConnected ..................................................");
		
		// name 是 所连接的服务
		// service 是 服务的onBind 函数的 返回Binder 对象
		
        Log.d("Xvfb", "Xvfb.ServiceConnection - Resolved className: " + name);
        
        serverInterface = Xvfb.ServerImplement.asInterface(service);
        Log.d("Xvfb", "这里就拿到接口了, 此时就可以使用此接口调用服务端的函数了");
        
        Xvfb.IBinderToInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.d("Xvfb", "Xvfb.ServiceConnection onServiceDisconnected ................................................");
		// Dropping the kept interface on disconnect stops later code from calling a dead binder.
		serverInterface = null;
	}

}
