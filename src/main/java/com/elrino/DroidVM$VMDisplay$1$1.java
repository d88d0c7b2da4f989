package com.elrino;

class DroidVM$VMDisplay$1$1
  implements Runnable
{
  final DroidVM$VMDisplay$1 this$2;
  
  DroidVM$VMDisplay$1$1(DroidVM$VMDisplay$1 outer)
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
