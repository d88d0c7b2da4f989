package com.elrino;

class DroidVM$VMDesktopView$1
  extends XvfbNotifyInterface.Stub
{
  final DroidVM.VMDesktopView this$1;

  DroidVM$VMDesktopView$1(DroidVM.VMDesktopView view)
  {
    this.this$1 = view;
  }

  /**
   * Called by the X server (on a binder thread); the notice is handled on the UI thread.
   */
  @Override
  public void onNotify(int what, int action, String param)
  {
    this.this$1.this$0.parent_activity.runOnUiThread(new DroidVM$VMDesktopView$1$1(this, what, action, param));
  }
}
