/*
 * Shared constants (the two server bases that ExoVideoActivity puts before a video link, and the
 * log tag) plus an HTML-to-text helper.
 */
package com.pelvenor.bts;

import android.text.Html;

public class Utils {
    public static final String SERVER_OFFICE = "http://video-office.example/bts/";
    public static final String SERVER_AZURE = "http://video-backup.example/bts/";
    public static final String TAG = "bts";

    /**
     * fromHtml parses the markup into styled text, and toString keeps only the characters,
     * dropping tags and styling.
     */
    public static String stripHtml(String html) {
        return Html.fromHtml(html).toString();
    }
}
