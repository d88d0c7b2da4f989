package com.elrino;

import android.util.Log;

class DroidVM$31$1
  implements Runnable
{
  final DroidVM$31 this$1;
  
  DroidVM$31$1(DroidVM$31 outer)
  {
    this.this$1 = outer;
  }
  
  @Override
  public void run()
  {
    // Counts requests. With trytime 0 to 3 there are at most 4 requests and 4 sleeps of 500 ms,
    // about 2 s in all.
    int trytime = 0;
    while (!DroidVM.Utils.hasExStoragePermissions(DroidVM.access$600(this.this$1.this$0)))
    {
      this.this$1.this$0.vmReqSDCARDrw(1);
      try
      {
        Thread.sleep(500L);
      }
      catch (Exception e)
      {
        // An interrupted sleep is only logged, and the loop goes on counting.
        Log.i("droidvm", DroidVM.Utils.getStackTrace(e));
      }
      // give up after the fourth request
      if (trytime >= 3) {
        break;
      }
      trytime++;
    }
    // The final re-check also counts a grant that arrives during the last sleep.
    if (DroidVM.Utils.hasExStoragePermissions(DroidVM.access$600(this.this$1.this$0))) {
      this.this$1.this$0.vmUpdateSetupSelectedIds(-1, -1, 9999);
    } else {
      this.this$1.this$0.vmUpdateSetupSelectedIds(-1, -1, 0);
    }
  }
}
