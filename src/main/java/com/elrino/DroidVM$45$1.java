package com.elrino;

class DroidVM$45$1
  implements Runnable
{
  final DroidVM$45 this$1;
  
  DroidVM$45$1(DroidVM$45 outer)
  {
    this.this$1 = outer;
  }
  
  @Override
  public void run()
  {
    DroidVM.Utils.lsusb(this.this$1.this$0.parent_activity);
  }
}
