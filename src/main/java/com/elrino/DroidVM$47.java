package com.elrino;

import android.util.Log;

import com.elrino.wxapi.WXEntryActivity;

class DroidVM$47
  implements Runnable
{
  final DroidVM this$0;
  final WXEntryActivity.WxLoginAppHandler onWxLoginResponse;
  
  DroidVM$47(DroidVM vm, WXEntryActivity.WxLoginAppHandler handler)
  {
    this.this$0 = vm;
    this.onWxLoginResponse = handler;
  }
  
  @Override
  public void run()
  {
    // Only a false return is handled here. On true nothing further happens in this method.
    if (!WXEntryActivity.wxlogin(DroidVM.access$1700(this.this$0), DroidVM.access$4100(this.this$0), this.this$0.ntvgetdevicename(), this.onWxLoginResponse, DroidVM.access$6800(this.this$0)))
    {
      Log.i("droidvm", WXEntryActivity.wxerrinfo);
      // The error text is logged and shown first, then the VM is shut down.
      this.this$0.set_notify_msg(WXEntryActivity.wxerrinfo);
      this.this$0.vmShutdown();
    }
  }
}
