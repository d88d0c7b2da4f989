/*
 * Starts MainActivity for every broadcast it receives.
 */
package com.elrino;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ZZRestartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
    	Log.d("droidvm", "ZZRestartReceiver onReceive");	
		
        Intent startintent = new Intent(context, MainActivity.class);
        // The context here is not an Activity, so it needs a new task to start one.
        startintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startintent);
	}

}
