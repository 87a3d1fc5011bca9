package com.brilavel.smartknorns.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brilavel.smartknorns.fragment.DeviceFragment;
import com.brilavel.smartknorns.fragment.InfraredRayFragment;
import com.brilavel.smartknorns.fragment.RemoteControlFragment;

/**
 * Pages of the device list: 0 devices, 1 remote controls, 2 infrared. The tab buttons of the
 * screens use the same order.
 */
public class DevicePagerAdapter extends FragmentPagerAdapter {

    public DevicePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new RemoteControlFragment();
            case 2:
                return new InfraredRayFragment();
            default:
                return new DeviceFragment();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
