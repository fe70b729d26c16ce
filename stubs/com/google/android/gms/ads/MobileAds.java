/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the app calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.function.Consumer;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInitializationComplete(new InitializationStatus() { }));
    }

    /**
     * Answers an ad request later on the main looper: with no error when the device has an active
     * network, else with a network error.
     */
    public static void answerLoad(Context context, Consumer<LoadAdError> answer) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        LoadAdError error = info != null && info.isConnected() ? null
                : new LoadAdError(2, "Network error", "com.google.android.gms.ads");
        new Handler(Looper.getMainLooper()).post(() -> answer.accept(error));
    }
}
