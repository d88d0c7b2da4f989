package com.elrino;

import android.util.Log;

class DroidVM$46
  implements Runnable
{
  final DroidVM this$0;
  
  DroidVM$46(DroidVM vm)
  {
    this.this$0 = vm;
  }
  
  @Override
  public void run()
  {
    try
    {
      this.this$0.hidekeyboard();
      // Always 8 (reverse landscape), whatever is stored elsewhere.
      this.this$0.parent_activity.setRequestedOrientation(8);
      String cfgPath = this.this$0.wDir + "/app_boot_config/" + "cfg_Orientation_h.txt";
      // Writes an empty string to cfg_Orientation_h.txt.
      DroidVM.access$5800(this.this$0, cfgPath, "");
    }
    catch (Exception e)
    {
      String s = "屏幕方向无法切换为横屏\n" + e.getMessage();
      Log.d("droidvm", s);
    }
  }
}
