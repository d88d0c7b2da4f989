package com.elrino;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

class DroidVM$21$2
  implements DialogInterface.OnShowListener
{
  final DroidVM$21 this$1;
  
  DroidVM$21$2(DroidVM$21 outer)
  {
    this.this$1 = outer;
  }
  
  /**
   * Button -1 is BUTTON_POSITIVE. It exists only once the dialog is shown, so styling happens
   * here.
   */
  @Override
  public void onShow(DialogInterface dialog)
  {
    ((AlertDialog)dialog).getButton(-1).setTextColor(DroidVM.bgcolor);
    DroidVM.Utils.setDialogFontSize((Dialog)dialog, 16);
  }
}
