/*
 * Starts the app's other screens and a service-hosted VM, and checks how saved boot settings in
 * filesDir/app_boot_config change MainActivity at start. Several tests wait for the sign-in
 * refusal text on the VM's notify line, which shows that start-up has settled.
 */
package com.elrino;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    static void refused(Activity activity) throws Exception {
        TextView line = MainActivityTest.notifyLine(activity);
        Wait.until(() -> "二维码拉取失败".equals(line.getText().toString()));
    }

    @Test
    public void vmActivityAndBoundServiceHostTheVm() throws Exception {
        refused(Robolectric.buildActivity(VMActivity.class).setup().get());

        Application app = RuntimeEnvironment.getApplication();
        DroidVM vm = Robolectric.buildService(DroidVM.class).create().get();
        // Binding to DroidVM now yields this instance's binder, so the activity can only reach
        // this VM through its service connection.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DroidVM.class), vm.onBind(null));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        // This is set on the controller's activity before setup(), so onCreate already sees the
        // service mode.
        c.get().run_as_service = true;
        MainActivity activity = c.setup().get();
        // The service connection arrives through the main looper, so the test polls instead of
        // asserting at once.
        Wait.until(() -> activity.getvm() != null);
        assertSame(vm, activity.getvm());
        refused(activity);
    }

    @Test
    public void virtActivityButtonToggles() throws Exception {
        // The button has id 1. The first click widens it to 800, and the second click restores
        // whatever width it started with.
        Button b = Robolectric.buildActivity(VirtActivity.class).setup().get().findViewById(1);
        int initial = b.getLayoutParams().width;
        b.performClick();
        assertEquals(800, b.getLayoutParams().width);
        b.performClick();
        assertEquals(initial, b.getLayoutParams().width);

        Application app = RuntimeEnvironment.getApplication();
        // This only checks that VMNativeActivity is declared in the manifest; it is never
        // launched.
        assertNotNull(app.getPackageManager().resolveActivity(new Intent(app, VMNativeActivity.class), 0));
    }

    @Test
    public void floatButtonKeepsItsLayoutAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IFloatButton b = new IFloatButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.alpha, "0.5").build()) {
            public void createui() {
            }
        };
        assertEquals(0.5f, b.getAlpha(), 0);
    }

    /**
     * The setting is written before the activity is built, so start-up reads it. The helper then
     * waits for the refusal so start-up work is done before the caller asserts.
     */
    static MainActivity start(String file, String content) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app_boot_config");
        dir.mkdirs();
        Files.write(new File(dir, file).toPath(), content.getBytes());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        refused(activity);
        return activity;
    }

    static String read(String file) throws Exception {
        return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "app_boot_config/" + file).toPath()));
    }

    @Test
    public void savedOrientationIsApplied() throws Exception {
        // hl gives 0, which is Android's SCREEN_ORIENTATION_LANDSCAPE, and the file is written
        // back without its trailing newline.
        assertEquals(0, start("cfg_Orientation.txt", "hl\n").getRequestedOrientation());
        assertEquals("hl", read("cfg_Orientation.txt"));
        // With cfg_Orientation.txt still holding hl from the first start, a cfg_Orientation_h.txt
        // of x gives 8 (SCREEN_ORIENTATION_REVERSE_LANDSCAPE), and that file is left empty.
        assertEquals(8, start("cfg_Orientation_h.txt", "x").getRequestedOrientation());
        assertEquals("", read("cfg_Orientation_h.txt"));
    }
}
