package com.elrino;

import android.util.Log;

class DroidVM$45
  implements Runnable
{
  final DroidVM this$0;
  
  DroidVM$45(DroidVM vm)
  {
    this.this$0 = vm;
  }
  
  @Override
  public void run()
  {
    try
    {
      // Defaults to 1 (portrait), which covers "sz" and any value not matched below.
      int i = 1;
      this.this$0.hidekeyboard();
      if (!"sz".equals(DroidVM.access$3700(this.this$0)))
      {
        // "sd" maps to 9 (reverse portrait), "hl" to 0 (landscape) and "hr" to 8 (reverse
        // landscape).
        if ("sd".equals(DroidVM.access$3700(this.this$0))) {
          i = 9;
        } else if ("hl".equals(DroidVM.access$3700(this.this$0))) {
          i = 0;
        } else if ("hr".equals(DroidVM.access$3700(this.this$0))) {
          i = 8;
        }
      }
      this.this$0.parent_activity.setRequestedOrientation(i);
      // Saved only after the orientation call returns, so a throw there leaves the file untouched.
      String cfgPath = this.this$0.wDir + "/app_boot_config/" + "cfg_Orientation.txt";
      DroidVM.access$5900(this.this$0, cfgPath, DroidVM.access$3700(this.this$0));
    }
    catch (Exception e)
    {
      String s = "屏幕方向无法切换为横屏\n" + e.getMessage();
      Log.d("droidvm", s);
    }
  }
}
