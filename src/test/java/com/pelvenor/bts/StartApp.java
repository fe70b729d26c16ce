/*
 * Runs the app from MainActivity with VideoServer up for four hosts, stepping the main looper 100
 * ms at a time up to 6000 ms. At each step it builds the activities started since the last step
 * and pushes them on a stack of screens. It then drops every finishing screen and, whenever the
 * top screen changes, prints the time, the activity's class and the visible texts it shows. There
 * are no assertions; the printed lines are the result.
 */
package com.pelvenor.bts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The app's start (see the README): runs it in Robolectric from MainActivity, the launcher, with
 * the video server stand-in serving all four hosts, and prints each activity that comes to the
 * front with the texts it shows. Its name keeps it out of the test command's run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ExoVideoActivityTest.serve(ExoVideoActivityTest.OFFICE, ExoVideoActivityTest.BACKUP, "office.example", "azure.example");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Deque<Activity> screens = new ArrayDeque<>();
        screens.push(Robolectric.buildActivity(MainActivity.class).setup().get());
        Activity front = null;
        for (int ms = 0; ms <= 6000; ms += 100) {
            List<Intent> started = new ArrayList<>();
            // getNextStartedActivity hands out the latest start first, so inserting each one at
            // index 0 puts them oldest first, and pushing in that order leaves the latest start on
            // top.
            for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
                started.add(0, intent);
            }
            for (Intent intent : started) {
                // asSubclass throws a ClassCastException if the started component is not an
                // Activity.
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                screens.push(Robolectric.buildActivity(screen, intent).setup().get());
            }
            // Finishing screens are removed from anywhere in the stack, so when the splash closes,
            // the screen under it becomes the top one.
            screens.removeIf(Activity::isFinishing);
            // A reference comparison, so a screen is printed only when a different activity object
            // comes to the front.
            if (screens.peek() != front) {
                front = screens.peek();
                List<String> texts = new ArrayList<>();
                collectTexts(front.getWindow().getDecorView(), texts);
                System.out.println(ms + " ms: " + front.getClass().getSimpleName() + " shows " + texts);
            }
            // Moves virtual time by 100 ms and runs everything posted for that span, such as the
            // splash's delayed finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty TextView is reported by its hint, which prints as "hint: null" when it has
            // none.
            texts.add(textView.length() > 0 ? textView.getText().toString() : "hint: " + textView.getHint());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
