/*
 * FrameLayout that keeps a reference to the DroidVM it displays.
 */
package com.elrino;

import android.content.Context;
import android.widget.FrameLayout;

class VMDisplay extends FrameLayout {
    private DroidVM vm;

    public VMDisplay(Context context,DroidVM vm) {
        super(context);
        this.vm=vm;
    }
}
