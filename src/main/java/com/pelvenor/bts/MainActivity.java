/*
 * Entry screen. It launches SplashActivity, then reads the spHuman flag that HumanActivity sets.
 * If the flag is set, it opens VideoListActivity after 3000 ms and finishes itself. Otherwise it
 * opens HumanActivity and is not finished. onDestroy drops any pending delayed start.
 */
package com.pelvenor.bts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity
{
    boolean splashExecuted = false;
    Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A recreated activity (savedInstanceState set) does not start the splash again.
        if(!splashExecuted && savedInstanceState == null) {
            // The splash is started before super.onCreate, and so before this screen's layout is
            // set.
            Intent intentSplash = new Intent(MainActivity.this, SplashActivity.class);
            startActivity(intentSplash);
            splashExecuted = true;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SharedPreferences prefAfterhuman = getSharedPreferences(HumanActivity.spHuman, MODE_PRIVATE);
        boolean isHuman = prefAfterhuman.getBoolean(HumanActivity.spHuman, false);
        if(isHuman){
            Log.d("bts", "This is human.");
            // The delayed start runs on the main thread, and finish removes this screen from the
            // back stack.
            handler.postDelayed(()-> {
                Intent intent = new Intent(MainActivity.this, VideoListActivity.class);
                startActivity(intent);
                finish();
            }, 3000);
        }else{
            Intent intent = new Intent(MainActivity.this, HumanActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending delayed start so it cannot open VideoListActivity after this
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    public void clickShare(View view){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the store listing address built from the application id.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }
}
