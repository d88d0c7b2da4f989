/*
 * Binds an activity to the DroidVM service. On connection it casts the binder to
 * DroidVM.LocalBinder to reach the service, passes it to the activity through VMIParentActivity,
 * then asks it to build the app UI. Disconnection only clears mBound.
 */
package com.elrino;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class VMServiceConnection implements ServiceConnection {
    private Activity parent_activity=null;
	boolean mBound = false;
	public DroidVM vmlocal;

	public VMServiceConnection(Activity activity){
		parent_activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName className,IBinder service) {
		Log.i("droidvm","ServiceVM onServiceConnected .....................................................");

		mBound = true;
		// The cast works only when the service runs in the same process, and the activity cast
		// below requires the activity to implement VMIParentActivity.
		vmlocal=((DroidVM.LocalBinder)service).getService();
		((VMIParentActivity) parent_activity).setvm(vmlocal);

		vmlocal.createAppUI(parent_activity);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.i("droidvm","ServiceVM onServiceDisconnected ..................................................");
		mBound = false;
	}
}
