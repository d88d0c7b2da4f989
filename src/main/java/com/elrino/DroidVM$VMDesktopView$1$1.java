package com.elrino;

import android.util.Log;

class DroidVM$VMDesktopView$1$1
  implements Runnable
{
  final DroidVM$VMDesktopView$1 this$2;
  final int notifyId;
  final int status;
  final String message;
  
  /**
   * Copies of the callback arguments, held so the switch below can run later.
   */
  DroidVM$VMDesktopView$1$1(DroidVM$VMDesktopView$1 outer, int notifyId, int status, String message)
  {
    this.this$2 = outer;
    this.notifyId = notifyId;
    this.status = status;
    this.message = message;
  }
  
  @Override
  public void run()
  {
    switch (this.notifyId)
    {
    case 1: 
      // The status is stored first, so the log line below reads the new value back.
      DroidVM.access$2002(this.this$2.this$1.this$0, this.status);
      Log.d("droidvm", "xvfb status: started, DISPLAY: " + DroidVM.access$2000(this.this$2.this$1.this$0));
      // The clipboard is pushed and access$2100 runs only on a start notice.
      this.this$2.this$1.this$0.vm_setXserverClipboard();
      DroidVM.access$2100(this.this$2.this$1.this$0);
      break;
    case 2: 
      Log.d("droidvm", "xvfb status: stopped");
      break;
    case 3: 
      // Only id 3 uses message, and status is used only by id 1.
      Log.d("droidvm", "虚拟系统中复制的字符串: " + this.message);
      DroidVM.access$2200(this.this$2.this$1.this$0, this.message);
      break;
    // Unknown ids are ignored with no log.
    default:
      break;
    }
  }
}
