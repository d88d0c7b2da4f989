/*
 * Calls WXEntryActivity.wxlogin with the VM's parent activity, app version, device name and the
 * given response handler; if that call fails, the VM is shut down.
 */
package com.elrino;

import android.util.Log;

import com.elrino.wxapi.WXEntryActivity;

class WxLoginRunnable implements Runnable {
	final DroidVM vm;
	final WXEntryActivity.WxLoginAppHandler onWxloginResponse;


	WxLoginRunnable(DroidVM vm, WXEntryActivity.WxLoginAppHandler onWxloginResponse) {
		this.vm = vm;
		this.onWxloginResponse = onWxloginResponse;
	}

	@Override
	public void run() {
		// A false result means the login could not start. The error text is logged, then set as
		// the VM's notify message before the shutdown.
		if (!WXEntryActivity.wxlogin(vm.parent_activity, vm.APP_VERSION, vm.ntvgetdevicename(), onWxloginResponse, DroidVM.access$6800(vm))) {
			Log.i("droidvm", WXEntryActivity.wxerrinfo);
			vm.set_notify_msg(WXEntryActivity.wxerrinfo);
			vm.vmShutdown();
		}
	}
}
