/*
 * Checks the launch flow. MainActivity starts the splash and, for a first-time user,
 * HumanActivity, and then stays open. When spHuman is already true it starts VideoListActivity
 * after about three seconds and finishes. The file also covers the share chooser, the word check
 * in HumanActivity that saves spHuman, and Utils.stripHtml. Time advances only through the paused
 * main looper, so the delays are measured in virtual milliseconds.
 */
package com.pelvenor.bts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start, the splash, sharing, the gate and the plain-text helper. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static String nextStarted(Activity activity) {
        // Robolectric records started intents instead of opening them, and each call removes one,
        // returning null once none are left.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstTimeUserGetsTheGateAndMainStays() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The latest start comes first: the gate is started after, and so above, the splash.
        assertEquals(HumanActivity.class.getName(), nextStarted(main));
        assertEquals(SplashActivity.class.getName(), nextStarted(main));
        // Five seconds pass with nothing more started, so the first-time path never opens the list
        // by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(null, nextStarted(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void returningUserGetsTheListAfterThreeSeconds() {
        // commit() writes synchronously, so the flag is in place before MainActivity reads it
        // during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences(HumanActivity.spHuman, 0).edit().putBoolean(HumanActivity.spHuman, true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SplashActivity.class.getName(), nextStarted(main));
        // Nothing is started by 2900 ms, but by 3100 ms the list is, so the delay lies between
        // those two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, nextStarted(main));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(VideoListActivity.class.getName(), nextStarted(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void splashClosesItself() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(splash.isFinishing());
        // Two seconds is past the splash's 1500 ms delay before it finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void shareSendsTheStoreLink() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears the splash and gate intents from onCreate, so the next started intent is the
        // chooser.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.buttonShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.pelvenor.bts",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void typingTheWordOpensTheListAndSavesIt() {
        HumanActivity human = Robolectric.buildActivity(HumanActivity.class).setup().get();
        ((EditText) human.findViewById(R.id.editTextHuman)).setText("I love BTS");
        assertEquals(VideoListActivity.class.getName(), nextStarted(human));
        assertTrue(human.isFinishing());
        assertTrue(human.getSharedPreferences(HumanActivity.spHuman, 0).getBoolean(HumanActivity.spHuman, false));
    }

    @Test
    public void checkWithoutTheWordAsksForIt() {
        HumanActivity human = Robolectric.buildActivity(HumanActivity.class).setup().get();
        ((EditText) human.findViewById(R.id.editTextHuman)).setText("bTs");
        human.findViewById(R.id.buttonCheck).performClick();
        assertEquals("Please input 'bts'", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted(human));
        assertFalse(human.isFinishing());
        // A failed check writes nothing to the preferences.
        assertFalse(human.getSharedPreferences(HumanActivity.spHuman, 0).contains(HumanActivity.spHuman));
    }

    @Test
    public void stripHtmlKeepsOnlyTheText() {
        // trim() makes the assertion compare only the text, ignoring any whitespace around it.
        assertEquals("Hello BTS & ARMY", Utils.stripHtml("<p><b>Hello</b> <i>BTS</i> &amp; ARMY</p>").trim());
    }
}
