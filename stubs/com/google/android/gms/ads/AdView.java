/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the app calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A banner: once loaded it shows as a plain box with the word "Ad"; a tap on it opens the ad. */
public class AdView extends TextView {
    private AdListener listener = new AdListener() { };

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.answerLoad(getContext(), error -> {
            if (error != null) {
                listener.onAdFailedToLoad(error);
                return;
            }
            setBackgroundColor(Color.rgb(25, 60, 140));
            setTextColor(Color.WHITE);
            setText("Ad");
            setOnClickListener(view -> {
                listener.onAdClicked();
                listener.onAdOpened();
            });
            listener.onAdLoaded();
        });
    }

    public void pause() {
    }

    public void destroy() {
        setOnClickListener(null);
    }
}
