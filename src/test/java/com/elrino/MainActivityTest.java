package com.elrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The line of the VM's screen that set_notify_msg writes. */
    static TextView notifyLine(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (TextView) ((VMDisplay) content.getChildAt(0)).getChildAt(1);
    }

    @Test
    public void startShowsTheSignInRefusalAndShutsTheVmDown() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView line = notifyLine(activity);
        // No key file: the QR-code path asks the sign-in server, which can't be reached.
        Wait.until(() -> "二维码拉取失败".equals(line.getText().toString()));
        // Shut down before anything booted: no USB monitor was registered.
        assertFalse(shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getBroadcastReceiver().getClass().getName().startsWith("com.elrino.ZZUsbDeviceMgr")));
        assertEquals(0xff038fe3, DroidVM.bgcolor);
    }
}
