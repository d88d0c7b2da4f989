/*
 * A dialog click listener that keeps the DroidVM$7 it was given and takes no action when clicked.
 */
package com.elrino;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
	final DroidVM$7 outer;

	DialogDismissListener(DroidVM$7 vm$7) {
		outer = vm$7;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
