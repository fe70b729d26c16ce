/*
 * Drives ExoVideoActivity under Robolectric through its "link" extra, while every HTTP request
 * goes through a JVM-wide proxy on localhost. The proxy is either VideoServer, serving
 * src/test/resources/videos for the hosts named up and 502 for the rest, or a bare server that
 * answers after a delay or drops the request. Connectivity comes from the shadow
 * ConnectivityManager. The tests check which host the player's media item points to, that the
 * activity finishes without a player when offline or when the server is unreachable, and how back
 * and the end of playback close it. Each test keeps its server in the field so that stopServer
 * frees the port.
 */
package com.pelvenor.bts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import videoserver.VideoServer;

/** Playback and the interstitial, through the video server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExoVideoActivityTest {
    /**
     * Media URIs are asserted against these hosts, and VideoServer answers for them only when they
     * are passed to serve.
     */
    static final String OFFICE = "video-office.example";
    static final String BACKUP = "video-backup.example";
    HttpServer server;

    /** Starts the video server stand-in with these hosts up, and points the JVM's proxy at it. */
    static HttpServer serve(String... hostsUp) throws IOException {
        // Port 0 takes any free port, and the folder path resolves against the JVM's working
        // directory.
        return proxyThrough(VideoServer.start(0, Paths.get("src/test/resources/videos"), hostsUp));
    }

    static HttpServer proxyThrough(HttpServer server) {
        // These properties hold for every later HTTP connection in this JVM, and each call
        // overwrites the port, so the most recent server gets all traffic.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    /** Points the JVM's proxy at a server that answers every request after delayMs: 200, or it drops it. */
    static HttpServer answerAfter(long delayMs, boolean drop) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // The sleep runs on the server's handler thread, so with 1200 each request takes
                // more than a second to answer.
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            if (drop) {
                // An exception thrown from the handler ends the exchange with no response, so the
                // client sees the request fail.
                throw new IOException("dropped");
            }
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return proxyThrough(server);
    }

    static void goOffline() {
        // With no active network, getActiveNetworkInfo returns null.
        setNetwork(null);
    }

    static void setNetwork(NetworkInfo info) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    static String today() {
        // Eight digits, year then month then day, in the same form the tests expect in the stored
        // preference.
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
    }

    static ExoVideoActivity play(String link) {
        return open(link).get();
    }

    static ActivityController<ExoVideoActivity> open(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExoVideoActivity.class).putExtra("link", link);
        // setup() takes the activity through create, start, resume and visible, so it has already
        // picked a server and built its player.
        return Robolectric.buildActivity(ExoVideoActivity.class, intent).setup();
    }

    static String mediaUri(ExoVideoActivity video) {
        // The URI of the current media item shows the chosen host without any playback.
        return video.player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /** The player runs on its own thread: idle the main looper in small steps until it ends. */
    static void playToEnd(ExoVideoActivity video) throws InterruptedException {
        // At most 400 rounds of 50 ms looper time, about 20 s of playback; the 5 ms real sleep
        // lets the playback thread post its events to the main looper.
        for (int i = 0; i < 400 && video.player.getPlaybackState() != Player.STATE_ENDED; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertEquals(Player.STATE_ENDED, video.player.getPlaybackState());
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void playsFromTheOfficeServerElseFromTheBackup() throws IOException {
        server = serve(OFFICE, BACKUP);
        // With both hosts up the office URI is used; with only the backup up, the backup URI is.
        assertEquals("http://video-office.example/bts/dynamite.mp4", mediaUri(play("dynamite.mp4")));
        server.stop(0);
        server = serve(BACKUP);
        assertEquals("http://video-backup.example/bts/dynamite.mp4", mediaUri(play("dynamite.mp4")));
    }

    @Test
    public void probesSlowerThanASecondAreAwaitedAndAFailedOneCountsAsDown() throws IOException {
        // Both flags are cleared first, so the outcome rests on the answers of the bare server: a
        // 200 after 1200 ms still gives the office URI, and a dropped request leaves the activity
        // finishing with no player.
        ExoVideoActivity.capableExoOffice = ExoVideoActivity.capableExoAzure = false;
        server = answerAfter(1200, false);
        assertEquals("http://video-office.example/bts/dynamite.mp4", mediaUri(play("dynamite.mp4")));
        server.stop(0);
        server = answerAfter(0, true);
        ExoVideoActivity video = play("dynamite.mp4");
        assertTrue(video.isFinishing());
        assertEquals(null, video.player);
    }

    @Test
    public void offlineSaysNoInternetAndCloses() {
        goOffline();
        ExoVideoActivity video = play("dynamite.mp4");
        assertTrue(ShadowToast.showedToast(video.getString(R.string.nointernet)));
        assertTrue(video.isFinishing());
        assertEquals(null, video.player);
    }

    @Test
    public void backStopsThePlayerClosesAndReleasesIt() throws IOException {
        server = serve(OFFICE);
        ActivityController<ExoVideoActivity> controller = open("dynamite.mp4");
        ExoVideoActivity video = controller.get();
        // A one-element array lets the anonymous listener change a value the test can read.
        boolean[] released = {false};
        video.player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onPlayerReleased(EventTime eventTime) {
                released[0] = true;
            }
        });
        video.onBackPressed();
        // Back has already stopped the player, but release is only reported once destroy has run
        // and the looper has delivered the event.
        assertEquals(Player.STATE_IDLE, video.player.getPlaybackState());
        assertTrue(video.isFinishing());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(released[0]);
    }

    @Test
    public void theEndShowsTheInterstitialSavesTodayAndCloses() throws Exception {
        server = serve(OFFICE, BACKUP);
        ExoVideoActivity video = play("dynamite.mp4");
        assertFalse(video.isFinishing());
        playToEnd(video);
        assertTrue(video.isFinishing());
        // Both the preferences file and the key are named SPBadActivityFull.
        assertEquals(today(), video.getSharedPreferences(ExoVideoActivity.SPBadActivityFull, 0)
                .getString(ExoVideoActivity.SPBadActivityFull, null));
    }

    @Test
    public void withoutALoadedAdTheEndSavesNoDate() throws Exception {
        server = serve(OFFICE);
        // A network that is still connecting: the ad fails to load, yet the servers are probed.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        ExoVideoActivity video = play("dynamite.mp4");
        playToEnd(video);
        // contains is false, so nothing at all was written under the key, not even an empty value.
        assertFalse(video.getSharedPreferences(ExoVideoActivity.SPBadActivityFull, 0)
                .contains(ExoVideoActivity.SPBadActivityFull));
    }
}
