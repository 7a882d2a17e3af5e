/*
 * Shows the About tab: inflates its layout, reports a screen view under this class's canonical
 * name to the tracker held by the application object, and loads a remote page into the tab's
 * WebView.
 */
package com.selratix.donateacry;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * A fragment that represents the "About" tab
 */
public class AboutSectionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_section_about, container, false);

        Tracker t = ((DonateACryApp) getActivity().getApplication()).getTracker();
        t.setScreenName(this.getClass().getCanonicalName());
        t.send(new HitBuilders.AppViewBuilder().build());

        WebView webView = rootView.findViewById(R.id.webViewAbout);
        webView.loadUrl("http://babysounds.example/about.html");

        return rootView;

    }
}
