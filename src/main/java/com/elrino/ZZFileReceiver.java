/*
 * Activity that receives a file when it is created. It saves the launching intent, shows a toast,
 * lets DroidVM.handle_assoc_open_Intent store the file, and then reports where the file went.
 */
package com.elrino;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class ZZFileReceiver extends Activity {
	
	Activity ctx;
	Intent intent;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {	
    	Log.d("droidvm", "ZZFileReceiver onCreate");	
    	
        super.onCreate(savedInstanceState);
        
        intent = getIntent();
        // recvfile reads ctx and intent, so both must be set before it runs, whether from here or
        // from ZZFileReceiverTask.
        ctx = this;
        
        prompt("虚拟电脑 正在接收 文件");
        
        recvfile();

    }

    void recvfile() {

        String filesaveto = DroidVM.handle_assoc_open_Intent(ctx, intent);

        Log.d("droidvm", "filesaveto: " + filesaveto);

        if (DroidVM.Utils.isNullOrEmpty(filesaveto)) {
            prompt("文件接收失败");
        } else {

            // A saved path such as ".../roms/x.zip" gets the roms message, and any other path gets
            // the desktop message.
            if (filesaveto.contains("/" + "roms" + "/")) {
                prompt("文件 已传送 roms 目录");
            } else {
                prompt("文件 已传送 到虚拟系统 桌面上");
            }

            // Only a successful receive finishes the activity, so on failure it stays open.
            fini();

        }

    }
    
    void prompt(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
    
    void fini() {
        finish();
    }
}
