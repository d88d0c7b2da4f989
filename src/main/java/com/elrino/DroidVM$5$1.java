package com.elrino;

class DroidVM$5$1
  implements Runnable
{
  final DroidVM$5 this$1;
  
  DroidVM$5$1(DroidVM$5 outer)
  {
    this.this$1 = outer;
  }
  
  @Override
  public void run()
  {
    // Calls lsusb with parent_activity of the DroidVM two levels out.
    DroidVM.Utils.lsusb(this.this$1.this$0.parent_activity);
  }
}
