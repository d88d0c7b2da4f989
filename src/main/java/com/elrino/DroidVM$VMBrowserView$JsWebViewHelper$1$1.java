package com.elrino;

class DroidVM$VMBrowserView$JsWebViewHelper$1$1
  implements Runnable
{
  final DroidVM$VMBrowserView$JsWebViewHelper$1 this$3;
  
  DroidVM$VMBrowserView$JsWebViewHelper$1$1(DroidVM$VMBrowserView$JsWebViewHelper$1 outer)
  {
    this.this$3 = outer;
  }
  
  @Override
  public void run()
  {
    // Calls access$1100 on the outermost DroidVM, three levels up.
    DroidVM.access$1100(this.this$3.this$2.this$1.this$0);
  }
}
