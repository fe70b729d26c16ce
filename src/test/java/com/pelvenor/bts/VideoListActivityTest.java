/*
 * Opens VideoListActivity with VideoServer answering only for office.example. It checks the
 * two-column grid of 17 videos and the intent a tap sends, the banner's loaded, clicked and
 * offline states, and the static capability flags that checkConnection's probes set. Probes run in
 * the background, so awaitProbes must be called before the flags are read.
 */
package com.pelvenor.bts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The video list, the banner ad and the server probes. */
@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Runs before each test, with only office.example up, so a probe to any other host gets a
        // 502.
        server = ExoVideoActivityTest.serve("office.example");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    static VideoListActivity open() {
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        // idle() delivers the ad answer that MobileAds posts and lets the grid lay out its rows.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The probes run on AsyncTask's serial executor: a task queued after them runs once they end. */
    static void awaitProbes() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // AsyncTask.execute uses the serial executor, so this countdown runs only after the queued
        // probes; the wait is capped at 10 s.
        AsyncTask.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void showsSeventeenVideosAndATapPlaysOne() {
        VideoListActivity list = open();
        RecyclerView recyclerView = list.findViewById(R.id.recyclerView);
        assertEquals(17, recyclerView.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount());
        // Position 1 is the second entry; its holder exists only because the grid was laid out
        // during open.
        View row = recyclerView.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Black Swan", ((TextView) row.findViewById(R.id.textName)).getText().toString());
        row.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ExoVideoActivity.class.getName(), intent.getComponent().getClassName());
        // The "link" extra carries only the file name, which ExoVideoActivity turns into a URI on
        // one of its hosts.
        assertEquals("blackswan.mp4", intent.getStringExtra("link"));
    }

    @Test
    public void openingTheBannerSavesTodayAndRemovesIt() {
        VideoListActivity list = open();
        AdView banner = list.findViewById(R.id.admobView);
        assertEquals("Ad", banner.getText().toString());
        banner.performClick();
        // Both the preferences file and the key are named "preventBadActivity".
        assertEquals(ExoVideoActivityTest.today(), list.getSharedPreferences("preventBadActivity", 0)
                .getString("preventBadActivity", null));
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.frameAd).getVisibility());
    }

    @Test
    public void offlineTheBannerTurnsInvisibleAndNoServerIsCapable() {
        ExoVideoActivityTest.goOffline();
        VideoListActivity list = open();
        // INVISIBLE, not GONE: the banner still takes up its space.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.admobView).getVisibility());
        assertFalse(VideoListActivity.capableExoOffice || VideoListActivity.capableExoAzure
                || VideoListActivity.capableOffice || VideoListActivity.capableAzure);
    }

    @Test
    public void probesSetTheFlagsFromTheAnswerAndKeepThemWhenUnreachable() throws Exception {
        VideoListActivity.checkConnection();
        awaitProbes();
        assertTrue(VideoListActivity.capableExoOffice);
        // The office host answers 200 and the azure host 502, so only the office flag is set.
        assertFalse(VideoListActivity.capableExoAzure);
        server.stop(0);
        // With the server stopped, neither probe gets an answer, so both flags keep their values,
        // including this one set by hand.
        VideoListActivity.capableExoAzure = true;
        VideoListActivity.checkConnection();
        awaitProbes();
        assertTrue(VideoListActivity.capableExoOffice);
        assertTrue(VideoListActivity.capableExoAzure);
    }
}
