/*
 * Hosts a DroidVM and forwards the activity lifecycle to it. onCreate keeps the screen on, creates
 * a new DroidVM, lets it build its UI on this activity and hands it the launch intent. After that,
 * result, configuration, intent, pause, resume, focus and destroy callbacks run the framework's
 * handling and are then passed to vmlocal when it is not null. The window helpers add window
 * flags, print any exception they hit and do not rethrow it.
 */
package com.elrino;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class VMActivity  extends Activity {
    /**
     * handle_homekey adds this value as a window flag. As an int literal it sets only the sign
     * bit, so the stored value is negative.
     */
    public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;
    /**
     * Stays null until onCreate or setvm assigns it, which is why every forwarding callback checks
     * it first.
     */
    public DroidVM vmlocal = null;

    /**
     * Both overloads do the same work for an Activity or a Dialog window. A failure, such as a
     * null window, is printed and the color stays unchanged.
     */
    public void setWindowStatusBarColor(Activity activity, int color){
        try {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    public void setWindowStatusBarColor(Dialog dialog, int color){
        try {
            Window window = dialog.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public DroidVM getvm() {
        return vmlocal;
    }

    /**
     * Adds FLAG_HOMEKEY_DISPATCHED to the given activity's window, printing any exception instead
     * of throwing it.
     */
    public void handle_homekey(Activity act) {
        try {
            act.getWindow().addFlags(FLAG_HOMEKEY_DISPATCHED);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
     public void keep_screen_on(Activity act) {
          try {
              act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
          }catch(Exception e){
            e.printStackTrace();
          }
    }
    /**
     * The framework's handling runs first, then the VM receives the same request code, result code
     * and data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("droidvm", "VMActivity onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (vmlocal != null) {
            vmlocal.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (vmlocal != null) {
            vmlocal.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Steps run in order: the screen flag is set, then a new DroidVM replaces any vm given earlier
     * through setvm. Its UI is built on this activity before it receives the launch intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("droidvm", "VMActivity onCreate");
        super.onCreate(savedInstanceState);
        keep_screen_on(this);
        Log.d("droidvm", "new DroidVM()");
        vmlocal = new DroidVM();
        vmlocal.createAppUI(this);
        vmlocal.onNewIntent(this.getIntent());
     }

    /**
     * The VM is told before the framework's own teardown runs.
     */
    @Override
    public void onDestroy() {
        if (vmlocal != null) {
            vmlocal.onActivityDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d("droidvm", "VMActivity onNewIntent");
        super.onNewIntent(intent);
        // Storing the intent means getIntent returns this new intent, both for the VM on the next
        // line and for later callers.
        setIntent(intent);
        if (vmlocal != null) {
            vmlocal.onNewIntent(this.getIntent());
        }
    }

    @Override
    public void onPause() {
        Log.d("droidvm", "VMActivity onPause");
        super.onPause();
        if (vmlocal != null) {
            vmlocal.onAppPause();
        }
    }

    @Override
    public void onResume() {
        Log.d("droidvm", "VMActivity onResume");
        super.onResume();
        if (vmlocal != null) {
            vmlocal.onAppResume();
        }
    }

    /**
     * Unlike the other callbacks, start is not passed to the VM.
     */
    @Override
    public void onStart() {
         super.onStart();
     }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (vmlocal != null) {
            vmlocal.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Replaces the VM that callbacks reach; passing null stops all forwarding until onCreate runs
     * again.
     */
    public void setvm(DroidVM vm) {
        vmlocal = vm;
    }
}
