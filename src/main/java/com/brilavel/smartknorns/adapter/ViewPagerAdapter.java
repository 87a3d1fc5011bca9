/*
 * Feeds a fixed list of pre-built views to a ViewPager, where each page's key object is the view
 * itself. The view is added to the container when its page is created and removed when it is
 * destroyed.
 */
package com.brilavel.smartknorns.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<View> views;

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        // The view is found by position, so the list must not change while pages are shown.
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the very view it added.
        return view == object;
    }

    @Override
    public int getCount() {
        // A null list is treated as having no pages.
        if (views != null) {
            return views.size();
        }
        return 0;
    }

}
