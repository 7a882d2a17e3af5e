package com.selratix.donateacry;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application; holds the analytics tracker that the tabs report their screen views to.
 */
public class DonateACryApp extends Application {

    private Tracker tracker;

    /**
     * Created once per process on first use. Synchronized so that every caller shares the same
     * tracker.
     */
    synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_GA_TRACKING_ID");
        }
        return tracker;
    }
}
