/*
 * Feeds a ViewPager from a list of ready-made banner Views. Each page's key object is the View
 * itself, which is added to the container when the page is instantiated and removed when it is
 * destroyed.
 */
package com.dranodor.ypyt.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPagerAdapter extends PagerAdapter {

    /**
     * Pages are kept in insertion order, and the list index is the page position.
     */
    private List<View> list;

    public BannerViewPagerAdapter() {
        list = new ArrayList<>();
    }


    /**
     * Appends to the existing pages rather than replacing them. A null or empty list is ignored
     * and sends no change notification.
     */
    public void addList(List<View> data) {
        if (data != null && !data.isEmpty()) {
            list.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void cleanList() {
        if (list != null) {
            list.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(list.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This check works because instantiateItem returns the page View itself as its key object.
        return view == object;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Detaches the View from this container first, so instantiating a page that is still
        // attached here does not add it twice.
        if (container != null) {
            container.removeView(list.get(position));
        }
        container.addView(list.get(position));
        return list.get(position);
    }
}
