package com.elrino;

/**
 * Runnable that calls startX11Srv on servicex of the DroidVM two levels out.
 */
class DroidVM$1$1
  implements Runnable
{
  final DroidVM$1 this$1;
  
  DroidVM$1$1(DroidVM$1 outer)
  {
    this.this$1 = outer;
  }
  
  @Override
  public void run()
  {
    this.this$1.this$0.servicex.startX11Srv();
  }
}
