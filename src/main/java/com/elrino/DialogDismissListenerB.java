/*
 * A dialog click listener that keeps the DroidVM$8 it was given and takes no action when clicked.
 */
package com.elrino;

import android.content.DialogInterface;

class DialogDismissListenerB implements DialogInterface.OnClickListener {
	final DroidVM$8 outer;

	DialogDismissListenerB(DroidVM$8 vm$8) {
		outer = vm$8;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
