/*
 * Checks that MainActivity's pager offers Home, Share and About in that order and that each tab
 * reports a screen view when shown. It also checks that About loads its page and that Share's
 * button starts a chooser around a plain-text send intent.
 */
package com.selratix.donateacry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static boolean tracked(Class<?> fragment) {
        // Reads the hits Tracker logs under the tag Tracker, whose message holds "screen <name>
        // hit", and matches the fragment's canonical class name.
        return ShadowLog.getLogsForTag("Tracker").stream()
                .anyMatch(item -> item.msg.contains("screen " + fragment.getCanonicalName() + " hit"));
    }

    @Test
    public void startsOnHomeAndMovesBetweenTheTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("HOME", pager.getAdapter().getPageTitle(0));
        assertEquals("SHARE", pager.getAdapter().getPageTitle(1));
        assertEquals("ABOUT", pager.getAdapter().getPageTitle(2));
        assertNotNull(activity.findViewById(R.id.button));
        assertTrue(tracked(HomeSectionFragment.class));

        // false jumps without animation; idling the main looper then lets pending work run so the
        // page's views exist before they are looked up.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        WebView about = activity.findViewById(R.id.webViewAbout);
        assertEquals("http://babysounds.example/about.html", shadowOf(about).getLastLoadedUrl());
        assertTrue(tracked(AboutSectionFragment.class));

        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent as an extra, so the text is checked on the inner one.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(tracked(ShareSectionFragment.class));
    }
}
