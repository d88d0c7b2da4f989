package com.elrino;

class DroidVM$VMDisplay$2$1
  implements Runnable
{
  final DroidVM$VMDisplay$2 this$2;
  
  DroidVM$VMDisplay$2$1(DroidVM$VMDisplay$2 outer)
  {
    this.this$2 = outer;
  }
  
  /**
   * Runs detect_softkb_state on the enclosing VMDisplay each time it is posted.
   */
  @Override
  public void run()
  {
    this.this$2.this$1.detect_softkb_state();
  }
}
