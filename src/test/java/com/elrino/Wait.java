/*
 * Test helper that polls for results of work posted to the main looper or done on other threads.
 */
package com.elrino;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until the condition holds, failing after ten seconds. */
final class Wait {
    static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        // One last check, so a condition that turns true right at the deadline still passes.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
