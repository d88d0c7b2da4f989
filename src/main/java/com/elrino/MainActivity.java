/*
 * Hosts a DroidVM object and forwards activity lifecycle, intent, configuration, focus and result
 * events to it. In onCreate it either creates the DroidVM directly or, when run_as_service is
 * true, binds to it as a service through VMServiceConnection. In service mode vmlocal stays null
 * until setvm stores one, and until then each forwarding method skips the call. Static helpers
 * keep the screen on and color the status bar; they print any exception instead of throwing it.
 */
package com.elrino;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class MainActivity extends Activity implements VMIParentActivity {

    private VMServiceConnection connection = null;


    public DroidVM vmlocal = null;

    /**
     * Read only in onCreate, to choose between binding the DroidVM service and creating DroidVM
     * directly.
     */
    public boolean run_as_service = false;

    //以服务方式运行也不能实现进程保活，只要应用被切换至后台，要被杀时还是会被杀，普通安卓应用是真卑微...
    public String run_as_service_note = "以服务方式运行也不能实现进程保活，只要应用被切换至后台，要被杀时还是会被杀，普通安卓应用是真卑微...";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("droidvm", "MainActivity onCreate");
        super.onCreate(savedInstanceState);

        // Both window settings are applied before any VM UI is built in this activity.
        keep_screen_on(this);

        setWindowStatusBarColor(this,DroidVM.bgcolor);


        if(run_as_service) {
            // BIND_AUTO_CREATE starts the service if it is not running. The connection is
            // delivered asynchronously, so vmlocal is still null when onCreate returns.
            Intent serviceIntent = new Intent(this, DroidVM.class);
            //构造自定义的服务连接类
            connection = new VMServiceConnection(this);
            //绑定服务
            bindService(serviceIntent, connection, BIND_AUTO_CREATE);
        }
        else{
            // 创建业务对象
            Log.d("droidvm", "new DroidVM()");
            vmlocal = new DroidVM();
            // The UI is created before the launching intent is passed on, so the intent is handled
            // against an existing UI.
            vmlocal.createAppUI(this);
            vmlocal.onNewIntent(this.getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent){
        Log.d("droidvm", "MainActivity onNewIntent");
        super.onNewIntent(intent);
        // Replaces the stored intent, so getIntent below and any later getIntent call return this
        // new intent rather than the one that first launched the activity.
        setIntent(intent);

        if(null!=vmlocal) {
            vmlocal.onNewIntent(this.getIntent());
        }
    }

    @Override
    protected void onDestroy() {
        if(null!=vmlocal) {
            // The VM is notified before the base class tears the activity down.
            vmlocal.onActivityDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // 实现VMIParentActivity中定义的接口方法
    @Override
    public DroidVM getvm() {
        return vmlocal;
    }

    @Override
    public void setvm(DroidVM vm) {
        this.vmlocal = vm;
    }



    public static void keep_screen_on(Activity activity) {
        try {
            // The flag keeps the screen on only while this window is visible.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void setWindowStatusBarColor(Activity activity, int color){
        try {
            // Status bar coloring exists only from API 21, so on older versions the method does
            // nothing. The draws-system-bar-backgrounds flag is needed for setStatusBarColor to
            // take effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same as the Activity overload, but applied to the dialog's own window.
     */
    public static void setWindowStatusBarColor(Dialog dialog, int color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = dialog.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Android calls this only for changes the activity declares it handles; other changes
        // recreate the activity and run onCreate again.
        super.onConfigurationChanged(newConfig);

        if(null!=vmlocal) {
            vmlocal.onConfigurationChanged(newConfig);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);

        if(null!=vmlocal) {
            vmlocal.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("droidvm", "MainActivity onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        if(null!=vmlocal) {
            vmlocal.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        Log.d("droidvm","MainActivity onPause");
        super.onPause();

        if(null!=vmlocal) {
            vmlocal.onAppPause();
        }
    }

    @Override
    public void onResume() {
        Log.d("droidvm","MainActivity onResume");
        super.onResume();

        if(null!=vmlocal) {
            vmlocal.onAppResume();
        }

    }

}
