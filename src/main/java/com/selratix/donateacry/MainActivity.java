package com.selratix.donateacry;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

/**
 * The app's start: a ViewPager showing the Home, Share and About tabs.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.pager);
        // The adapter supplies the tabs; MainActivityTest expects HOME, SHARE and ABOUT at
        // positions 0 to 2.
        viewPager.setAdapter(new AppSectionsPagerAdapter(getSupportFragmentManager()));
    }
}
