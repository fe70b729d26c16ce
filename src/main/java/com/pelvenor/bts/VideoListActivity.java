/*
 * Shows a two-column grid of video entries under a banner ad and opens the playback activity with
 * the tapped entry's file name. onCreate sets the layout first, then starts the ad load and builds
 * the list. Both list setup and every tap first check for an active network. Without one they
 * clear all four package-visible static server flags; with one they start a background probe of
 * two test URLs. Opening the ad records the current day in shared preferences and removes the ad
 * and its container from the screen.
 */
package com.pelvenor.bts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoListActivity extends AppCompatActivity {
    /**
     * Used both as the preferences file name and as the key inside that file.
     */
    final String SPBadActivity = "preventBadActivity";
    RecyclerView recyclerView;
    ProductAdapter adapter;

    /**
     * Static, so their values belong to the process rather than to one activity instance, and all
     * start true. In the shown code capableOffice and capableAzure are only ever set false, while
     * checkConnection sets the two Exo flags either way.
     */
    static boolean capableAzure = true;
    static boolean capableOffice = true;
    static boolean capableExoOffice = true;
    static boolean capableExoAzure= true;

    /**
     * Cleared when the ad fails to load; nothing shown sets it back to true.
     */
    boolean bAdmob = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_list);

        // Both init methods call findViewById, so they must run after setContentView.
        initAdmobView();

        initRecyclerView();
    }


    private void initAdmobView() {
        // The completion listener is empty, and the ad request below is sent without waiting for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        //////////////////////////////////////////////////////////////////////////////////////////
        Log.d("bts", "initAdmobView+");
        final AdView admobView = findViewById(R.id.admobView);
        admobView.loadAd(new AdRequest.Builder().build());
        admobView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d("bts", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.d("bts", "onAdFailedToLoad" + adError.toString());
                // The ad is hidden and its updates paused, but it still takes up layout space
                // because INVISIBLE does not remove it the way GONE does.
                bAdmob = false;
                // Code to be executed when an ad request fails.
                if (admobView != null) {
                    admobView.pause();
                    admobView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that covers the screen.
                Log.d("bts", "onAdOpened");

                // Remember the day the ad was opened.
                String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
                // The day string is stored under the same name as the file. On first use the empty
                // default can never equal an eight-digit day string, so the first opening always
                // writes. A second opening on the same day finds an equal value and skips the
                // write.
                SharedPreferences sharedPref = getSharedPreferences(SPBadActivity, Context.MODE_PRIVATE);
                String saveDate = sharedPref.getString(SPBadActivity, "");
                if (!saveDate.equals(today)) {
                    SharedPreferences.Editor edit = sharedPref.edit();
                    edit.putString(SPBadActivity, today);
                    // apply commits to memory at once and writes to disk in the background.
                    edit.apply();
                    Log.d("bts", "saveDate value = " + today);
                }

                if (admobView != null) {
                    // Remove the ad and its container from the screen.
                    admobView.destroy();
                    // After destroy, GONE collapses the ad's space. The enclosing frame is also
                    // hidden so that no empty area stays where the banner was.
                    admobView.setVisibility(View.GONE);
                    FrameLayout frameAd = findViewById(R.id.frameAd);
                    frameAd.setVisibility(View.GONE);
                }
                Log.d("bts", "Pause adview and save today.");

            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                Log.d("bts", "onAdClicked");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                Log.d("bts", "onAdClosed");
            }
        });
        //////////////////////////////////////////////////////////////////////////////////////////
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);

        // Two columns: the 17 entries added below fill nine rows, and the last row holds only one
        // entry.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(manager);

        adapter = new ProductAdapter();
        // The order of addItem calls fixes each entry's adapter position, so the first entry here
        // is position 0 in onItemClick.
        adapter.addItem(new Product("Dynamite", "dynamite.mp4", R.drawable.dynamite));
        adapter.addItem(new Product("Black Swan", "blackswan.mp4", R.drawable.blackswan));
        adapter.addItem(new Product("Blood Sweat Tear", "bloodsweattear.mp4", R.drawable.bloodsweattear));
        adapter.addItem(new Product("Boy with luv", "boywithluv.mp4", R.drawable.boywithluv));
        adapter.addItem(new Product("Fake Love", "fakelove.mp4", R.drawable.fakelove));
        adapter.addItem(new Product("Lights", "lights.mp4", R.drawable.lights));

        adapter.addItem(new Product("dna", "dna.mp4", R.drawable.dna));
        adapter.addItem(new Product("Film Out", "filmout.mp4", R.drawable.filmout));
        adapter.addItem(new Product("IDOL", "idol.mp4", R.drawable.idol));
        adapter.addItem(new Product("Life Goes On", "lifegoeson.mp4", R.drawable.lifegoeson));
        adapter.addItem(new Product("Make It Right", "makeitright.mp4", R.drawable.makeitright));
        adapter.addItem(new Product("Not Today", "nottoday.mp4", R.drawable.nottoday));

        adapter.addItem(new Product("Permission To Dance", "permissiontodance.mp4", R.drawable.permissiontodance));
        adapter.addItem(new Product("On", "on.mp4", R.drawable.on));
        adapter.addItem(new Product("Save Me", "saveme.mp4", R.drawable.saveme));
        adapter.addItem(new Product("Stay Gold", "staygold.mp4", R.drawable.staygold));
        adapter.addItem(new Product("Fire", "fire.mp4", R.drawable.fire));

        recyclerView.setAdapter(adapter);

        // Without a network connection no video server is reachable; otherwise probe the servers.
        if (isConnected() == false) {
            capableExoOffice = false;
            capableExoAzure = false;
            capableOffice = false;
            capableAzure = false;
        } else {
            // The probe only starts here and finishes later on a background thread.
            checkConnection();
        }

        // add the click listener to the adapter.
        adapter.setOnItemClickListener(new OnProductItemClickListener() {
            @Override
            public void onItemClick(ProductAdapter.ViewHolder holder, View view, int position) {
                Product item = adapter.getItem(position);

                // Without a network connection no video server is reachable; otherwise probe the servers.
                if (isConnected() == false) {
                    capableExoOffice = false;
                    capableExoAzure = false;
                    capableOffice = false;
                    capableAzure = false;
                } else {
                    // checkConnection returns at once, so the activity below starts before this
                    // probe finishes. At launch the flags may still hold an earlier probe's result
                    // or their initial true.
                    checkConnection();
                }

                Intent intent = new Intent(VideoListActivity.this, ExoVideoActivity.class);
                Log.d("bts", "high quality video selected. file = " + item.getPlayLink());
                // Only the file name string from the Product is passed, under the key "link"; the
                // receiving activity must read that key.
                intent.putExtra("link", item.getPlayLink());
                startActivity(intent);
            }
        });
    }

    /**
     * Returns false when there is no active network (a null NetworkInfo). It returns true while
     * the network is still connecting, not just when it is connected.
     */
    public boolean isConnected() {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnectedOrConnecting()) {
            connected = true;
        }
        return connected;
    }

    /**
     * Runs both probes one after the other on AsyncTask's shared background executor. The second
     * probe runs even if the first throws, because each has its own try block.
     */
    static void checkConnection() {
        AsyncTask.execute(() -> {
            try {
                Log.d("bts", "office resp start");
                URL urlOffice = new URL("http://office.example/bts/test.txt");
                final HttpURLConnection connOffice = (HttpURLConnection) urlOffice.openConnection();
                // Bounds only the connect phase, at 1500 ms. No read timeout is set, so
                // getResponseCode can still wait on a slow response.
                connOffice.setConnectTimeout(1500);  //millis
                int response = connOffice.getResponseCode();
                connOffice.disconnect();
                // Only status 200 counts as reachable; a redirect or a 404, for example, sets the
                // flag false.
                if (response == HttpURLConnection.HTTP_OK) {
                    Log.d("bts", "office resp = 200");
                    capableExoOffice = true;
                } else {
                    Log.d("bts", "office bad resp = " + response);
                    capableExoOffice = false;
                }
            } catch (Exception e) {
                // On an exception, such as a timeout or unknown host, the flag keeps whatever
                // value it had before.
                Log.d("bts", "***** exception");
            }

            try {
                URL urlAzure = new URL("http://azure.example/bts/test.txt");
                final HttpURLConnection connAzure = (HttpURLConnection) urlAzure.openConnection();
                connAzure.setConnectTimeout(1500);  //millis
                int response = connAzure.getResponseCode();
                connAzure.disconnect();
                // Same rule as the first probe: only 200 sets capableExoAzure true.
                if (response == HttpURLConnection.HTTP_OK) {
                    Log.d("bts", "azure resp = 200");
                    capableExoAzure = true;
                } else {
                    Log.d("bts", "azure bad resp = " + response);
                    capableExoAzure = false;
                }
            } catch (Exception e) {
                // As above, an exception leaves capableExoAzure unchanged.
                Log.d("bts", "***** exception");
            }
        }); //end of AsyncTask
    }

}
