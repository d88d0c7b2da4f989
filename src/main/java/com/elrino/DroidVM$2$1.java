package com.elrino;

class DroidVM$2$1
  implements Runnable
{
  final DroidVM$2 this$1;
  
  DroidVM$2$1(DroidVM$2 outer)
  {
    this.this$1 = outer;
  }
  
  @Override
  public void run()
  {
    // lsusb runs only when access$3500 returns true for the outer DroidVM.
    if (DroidVM.access$3500(this.this$1.this$0)) {
      DroidVM.Utils.lsusb(this.this$1.this$0.parent_activity);
    }
  }
}
