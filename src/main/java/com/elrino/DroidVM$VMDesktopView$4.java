package com.elrino;

class DroidVM$VMDesktopView$4
  implements Runnable
{
  final DroidVM.VMDesktopView this$1;
  
  DroidVM$VMDesktopView$4(DroidVM.VMDesktopView view)
  {
    // Calls showkeyboard on the DroidVM that owns this VMDesktopView.
    this.this$1 = view;
  }
  
  @Override
  public void run()
  {
    this.this$1.this$0.showkeyboard();
  }
}
