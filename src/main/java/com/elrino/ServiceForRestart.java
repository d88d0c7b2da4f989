/*
 * Relaunches the app. Each start command waits one second on the main thread, then starts the
 * app's launcher activity and stops the service for that start id. Binding is not supported, since
 * onBind returns null, and the other callbacks only log.
 */
package com.elrino;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class ServiceForRestart extends Service {

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i("droidvm", "ServiceForRestart onCreate ...............................................................");
    }

    /**
     * 每当有组件向该Service发送startService()方法时，
     * Android系统都会回调该方法。
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        Log.i("droidvm", "ServiceForRestart onStartCommand .........................................................");


        // The base class's return value sets the restart policy used if the system kills the
        // service.
        final int result = super.onStartCommand(intent, flags, startId);

        // The intent can be null when the system restarts the service after killing it, so the
        // extra is read only when an intent is present.
        String data = intent == null ? null : intent.getStringExtra("data");

        Log.i("droidvm", String.valueOf(data));

        // onStartCommand runs on the main thread, so this Handler posts there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());
                // CLEAR_TOP closes any activities above an existing instance of the launcher
                // activity in its task.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果应用已存在，则直接跳转到应用
                // stopSelf with this start id stops the service only if no newer start command has
                // arrived since.
                startActivity(launchIntent);
                //结束该服务
                stopSelf(startId);
            }
        },1000);

        return result;
    }

    @Override
    public void onDestroy() {
        Log.i("droidvm", "ServiceForRestart onDestroy ..............................................................");
        super.onDestroy();
    }

    /**
     * 重写绑定方法
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i("droidvm", "ServiceForRestart onBind .................................................................");
        // Returning null means bind requests get no binder.
        return null;
    }
    /**
     * 重写解绑方法
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("droidvm", "ServiceForRestart onUnbind ...............................................................");
        return super.onUnbind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.i("droidvm", "ServiceForRestart onTaskRemoved .........................................................");
        super.onTaskRemoved(rootIntent);
    }

}
