package com.elrino;

import android.content.DialogInterface;

class DroidVM$18$1
  implements DialogInterface.OnClickListener
{
  final DroidVM$18 this$1;
  
  DroidVM$18$1(DroidVM$18 outer)
  {
    this.this$1 = outer;
  }
  
  /**
   * Any button clears keepFrontedRunDialog, because whichButton is never checked.
   */
  @Override
  public void onClick(DialogInterface dialog, int whichButton)
  {
    this.this$1.this$0.keepFrontedRunDialog = null;
  }
}
