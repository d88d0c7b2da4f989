/*
 * Once a dialog is shown, colors its positive button with the shared DroidVM.bgcolor and sets the
 * dialog's font size to 16 through DroidVM.Utils.
 */
package com.elrino;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

class DialogButtonColorListenerE implements android.content.DialogInterface.OnShowListener {
	final DroidVM$9 outer;

	DialogButtonColorListenerE(DroidVM$9 vm$9) {
		outer = vm$9;
	}
	public void onShow(DialogInterface dialog) {
		// The cast throws unless the dialog being shown is an AlertDialog.
		AlertDialog ad = ((AlertDialog) dialog);
		android.widget.Button btn = ad.getButton(AlertDialog.BUTTON_POSITIVE);
		btn.setTextColor(DroidVM.bgcolor);
		DroidVM.Utils.setDialogFontSize((Dialog)dialog, 16);
	}
}
