/*
 * Builds the Share tab. Inflating its layout reports a screen view named after the fragment's
 * class, and its button opens the system chooser with a plain-text message.
 */
package com.selratix.donateacry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * A fragment that represents the "Share" tab
 */
public class ShareSectionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the pager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_section_share, container, false);

        Tracker t = ((DonateACryApp) getActivity().getApplication()).getTracker();
        // MainActivityTest finds this hit in the log by the canonical class name, so renaming the
        // class changes what it looks for.
        t.setScreenName(this.getClass().getCanonicalName());
        t.send(new HitBuilders.AppViewBuilder().build());

        rootView.findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_label)));
            }
        });

        return rootView;
    }
}
