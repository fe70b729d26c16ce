/*
 * Plays one video, chosen by the "link" extra, in an ExoPlayer view and shows an interstitial ad
 * when playback ends. onCreate first starts loading the ad. If the device reports a network, it
 * then runs checkConnection and waits for it, and the static flags that call writes pick the
 * office server, then the backup server, or close the activity when neither answered 200. The
 * player is created only after a server is chosen, which is why onBackPressed and onDestroy check
 * it for null. The static interstitialAd is filled by loadAd's callback, shown by showInterstitial
 * at the end, and cleared once the ad is dismissed or fails to show.
 */
package com.pelvenor.bts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class ExoVideoActivity extends AppCompatActivity
{
    StyledPlayerView playerView;

    ExoPlayer player;

    final boolean DBG = false;

    /**
     * Starts false and is set true only in the branch that finishes the activity, so a fresh
     * onCreate always enters the playback branch.
     */
    boolean noConnection = false;

    /**
     * Static, so every instance shares them and the background probe writes them. They start true
     * and keep the last probe's results across later launches.
     */
    static boolean capableExoOffice = true;
    static boolean capableExoAzure = true;

    /**
     * Serves both as the preferences file name and as the key under which showInterstitial stores
     * the date an ad was last shown.
     */
    static final String SPBadActivityFull = "preventBadActivityFull";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_video);

        // Loading starts before the probes, so it runs alongside them and playback.
        // showInterstitial shows the ad only if this load has finished by then.
        loadAd();

        Log.d("bts", "Exo video Activity, onCreate");

        Intent intent = getIntent();
        String link = intent.getStringExtra("link");

        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // With no active network the probes are skipped and both flags are set false below, which
        // leads to the finish branch.
        boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();

        // checkConnection probes on a background thread. This waits for both probes to end, so the
        // flags read below hold their results.
        if(isConnected){
            Future<?> probes = checkConnection();
            Toast.makeText(ExoVideoActivity.this,getString(R.string.loading), Toast.LENGTH_SHORT).show();
            try {
                probes.get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }

        }else{
            capableExoOffice = false;
            capableExoAzure = false;
        }
        if(!noConnection) {
            Uri videoUri = Uri.parse(Utils.SERVER_OFFICE + link);
            // Office wins when both probes got 200. Example: office answers 503 and backup answers
            // 200, so capableExoOffice is false and the URI becomes SERVER_AZURE followed by the
            // link.
            if (capableExoOffice) {
                videoUri = Uri.parse(Utils.SERVER_OFFICE + link);
            } else if (capableExoAzure) {
                videoUri = Uri.parse(Utils.SERVER_AZURE + link);
            } else {
                // Reached when neither probe got 200 or there was no network. The message is
                // shown, the thread pauses one second, and the activity closes without creating a
                // player.
                Log.d("bts", "There's no available connection. Finish.");
                noConnection = true;
                Toast.makeText(ExoVideoActivity.this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finish();
                return;
            }

            // One media item for the chosen URI plus the end listener. The view hides the
            // subtitle, shuffle, next and previous buttons because there is only one item.
            player = new ExoPlayer.Builder(this).build();
            MediaItem mediaItem = new MediaItem.Builder()
            .setMediaId("id")
            .setUri(videoUri).build();

            player.setMediaItem(mediaItem);
            player.addListener(new PlayerEventListener());

            playerView = findViewById(R.id.exoVideoView);
            playerView.setShowSubtitleButton(false);
            playerView.setShowShuffleButton(false);
            playerView.setShowNextButton(false);
            playerView.setShowPreviousButton(false);

            playerView.setPlayer(player);
            // prepare starts loading the media, and play begins playback once enough is buffered.
            player.prepare();
            player.play();

            // Four toasts with zero to three dots appended, queued to show one after another.
            Toast.makeText(ExoVideoActivity.this,getString(R.string.loading), Toast.LENGTH_SHORT).show();
            Toast.makeText(ExoVideoActivity.this,getString(R.string.loading)+".", Toast.LENGTH_SHORT).show();
            Toast.makeText(ExoVideoActivity.this,getString(R.string.loading)+"..", Toast.LENGTH_SHORT).show();
            Toast.makeText(ExoVideoActivity.this,getString(R.string.loading)+"...", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onBackPressed() {
        Log.d("bts", "onBackPressed video");
        // player is still null if onCreate took the finish branch.
        if(player != null) {
            Log.d("bts", "onBackPressed stop video");
            player.stop();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(player != null) {
            // After release the player's resources are freed and it cannot be used again.
            player.release();
        }
    }

    /**
     * Ends the activity when playback reaches its end, showing the interstitial first if one has
     * loaded.
     */
    private class PlayerEventListener implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_ENDED) {
                Log.d("bts", "onPlaybackStateChanged player end finish activity.");
                showInterstitial();
                finish();
            }
        }
    }

    /**
     * Static, so an ad loaded by one instance can be shown by a later one. Null means no ad is
     * ready.
     */
    private static InterstitialAd interstitialAd;
    public void loadAd() {
        Log.d("bts", "loadAd");
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(ExoVideoActivity.this,getString(R.string.interstitial_ad_unit_no_1), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interAd) {
                interstitialAd = interAd;
                Log.i("bts", "onAdLoaded InterstitialAd");
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Cleared after display, or after a failed show, because an interstitial
                        // can be shown only once. The next onCreate loads a new one.
                        interstitialAd = null;
                        Log.d("bts", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        interstitialAd = null;
                        Log.d("bts", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("bts", "The ad was shown.");
                    }
                });
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("bts", loadAdError.getMessage());
                // A failed load leaves this null, so showInterstitial just logs and skips the ad.
                interstitialAd = null;
                Log.d("bts", "onAdFailedToLoad() with error: "
                        + String.format(Locale.getDefault(), "domain: %s, code: %d, message: %s", loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage()));
            }
        });
    }

    public void showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.show(ExoVideoActivity.this);
            // The date is formatted as eight digits (year, month, day) and written only when it
            // differs from the stored value, so the stored value changes at most once a day.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String saveDate = dateFormatter.format(new Date());

            SharedPreferences pref = getSharedPreferences(SPBadActivityFull, MODE_PRIVATE);
            String date = pref.getString(SPBadActivityFull, "");
            if(!date.equals(saveDate)) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(SPBadActivityFull, saveDate);
                editor.apply();
                Log.d("bts", "saveDate value = " + saveDate);
            }

            Log.d("bts", "Pause inter ad  and save today.");

        } else {
            Log.d("bts", "Inter Ad did not load");
        }
    }

    /**
     * The two probes run one after the other, and each waits at most 1500 ms to connect. Only a
     * 200 response sets a flag true; another response or an exception sets it false.
     */
    static Future<?> checkConnection() {
        // Wrapping the probes in a FutureTask with a null result lets onCreate block on get until
        // both finish. AsyncTask.execute runs the task on AsyncTask's default background executor.
        FutureTask<Void> probes = new FutureTask<>(() -> {
            String SURL = "http://video-office.example/bts/test.txt";

            try {
                Log.d("bts", "office resp start");
                HttpURLConnection urlConnection = (HttpURLConnection)
                        (new URL(SURL).openConnection());
                // Reading the response code waits at most 1500 ms as well.
                urlConnection.setConnectTimeout(1500);
                urlConnection.setReadTimeout(1500);
                // getResponseCode sends the request and reads the status line. A timeout or an
                // unreachable host throws, and the catch sets the flag false.
                int resp = urlConnection.getResponseCode();
                urlConnection.disconnect();
                // Example: a 404, or a redirect such as 301, is not HTTP_OK, so the flag becomes
                // false.
                if(resp == HttpURLConnection.HTTP_OK){
                    Log.d("bts", "office resp = 200");
                    capableExoOffice = true;
                }else{
                    Log.d("bts", "office bad resp = " + resp);
                    capableExoOffice = false;
                }
            }catch(Exception e){
                Log.d("bts", "***** exception");
                capableExoOffice = false;
            }

            // The backup probe runs after the office probe in the same task, even when the office
            // probe succeeded.
            SURL = "http://video-backup.example/bts/test.txt";

            try {
                HttpURLConnection urlConnection = (HttpURLConnection)
                        (new URL(SURL).openConnection());
                urlConnection.setConnectTimeout(1500);
                urlConnection.setReadTimeout(1500);
                int resp = urlConnection.getResponseCode();
                urlConnection.disconnect();
                if(resp == HttpURLConnection.HTTP_OK){
                    Log.d("bts", "azure resp = 200");
                    capableExoAzure = true;
                }else{
                    Log.d("bts", "azure bad resp = " + resp);
                    capableExoAzure = false;
                }
            }catch(Exception e){
                Log.d("bts", "***** exception");
                capableExoAzure = false;
            }
        }, null);
        AsyncTask.execute(probes);
        return probes;
    }
}
