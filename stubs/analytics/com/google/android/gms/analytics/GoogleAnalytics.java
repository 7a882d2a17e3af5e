// Stand-in for Google Analytics (com.google.android.gms.analytics), which no registry here
// serves: only the members the app calls. Its trackers log their hits instead of sending them.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        // A new instance for each call in this stub, unlike the library, which returns one shared
        // instance.
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
