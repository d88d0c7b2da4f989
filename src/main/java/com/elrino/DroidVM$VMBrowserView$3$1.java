package com.elrino;

/**
 * Posting this Runnable has no effect because run has an empty body.
 */
class DroidVM$VMBrowserView$3$1
  implements Runnable
{
  final DroidVM$VMBrowserView$3 this$2;
  
  DroidVM$VMBrowserView$3$1(DroidVM$VMBrowserView$3 outer)
  {
    this.this$2 = outer;
  }
  
  @Override
  public void run() {}
}
