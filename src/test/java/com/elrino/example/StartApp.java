/*
 * Runs MainActivity through its lifecycle under Robolectric and logs its screen texts to standard
 * output, serving as a way to start the app rather than as an assertion.
 */
package com.elrino.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrino.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app: launches MainActivity in Robolectric, runs its main looper and prints each text
 * the screen shows, until nothing has changed for three seconds after the first text.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Time of the last text change; 0 means no text has appeared yet.
     */
    private long changed = 0;

    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).create();
        // Listeners are added after create, so the views built there are watched before start and
        // resume set their texts. Views added later are not watched.
        watch(app.get().findViewById(android.R.id.content));
        app.start().postCreate(null).resume().visible();
        long start = System.currentTimeMillis();
        // Waits up to 60 s for the first text. After that it stops once 3 s pass without a change;
        // for example, a last change at t=10 s ends the loop near t=13 s.
        while (changed == 0 ? System.currentTimeMillis() - start < 60000 : System.currentTimeMillis() - changed < 3000) {
            // Runs the queued main-looper tasks, where the text changes and the listener calls
            // happen.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        app.pause().stop().destroy();
    }

    /**
     * Walks the view tree depth-first and attaches a listener to each TextView.
     */
    private void watch(View v) {
        if (v instanceof TextView) {
            ((TextView) v).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    System.out.println("[screen] " + s);
                    changed = System.currentTimeMillis();
                }
            });
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) watch(((ViewGroup) v).getChildAt(i));
        }
    }
}
