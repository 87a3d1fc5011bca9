/*
 * Supplies the two record pages to a ViewPager through FragmentPagerAdapter, which calls getItem
 * only when the FragmentManager does not already hold that page's fragment.
 */
package com.brilavel.smartknorns.activity.smartdoorlock.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brilavel.smartknorns.activity.smartdoorlock.fragment.SmartLockAlarmRecordFragment;
import com.brilavel.smartknorns.activity.smartdoorlock.fragment.SmartLockSwitchRecordFragment;

/**
 * The lock's two record pages: 0 door openings, 1 alarms, matching the screen's page listener.
 */
public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

    public TabFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 1 gives the door-opening page; with getCount at 2, that can only
        // be position 0.
        if (position == 1) {
            return new SmartLockAlarmRecordFragment();
        }
        return new SmartLockSwitchRecordFragment();
    }

    @Override
    public int getCount() {
        // Fixed at two pages, so adding a page also means changing getItem.
        return 2;
    }
}
