// Stand-in for Google Analytics (not served by the package registries reached here): hands out
// trackers that record nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setDryRun(boolean dryRun) {
    }

    public void setAppOptOut(boolean optOut) {
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
