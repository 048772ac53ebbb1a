/*
 * PagerAdapter that builds each page by inflating layouts[position] into the pager and removes it
 * on destroy. The inflated View itself serves as the page's key object.
 */
package com.calvonor.customer.Adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page per layout id, each page inflated from its layout.
 */
public class SplashPagerAdapter extends PagerAdapter {
    private int[] layouts;
    private LayoutInflater inflater;

    public SplashPagerAdapter(int[] layouts, Context context) {
        this.layouts = layouts;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return layouts.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is inflated without attaching so it can be added once, explicitly, as the pager
        // expects of instantiateItem.
        View view = inflater.inflate(layouts[position], container, false);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view, so it can be cast back and removed.
        container.removeView((View) object);
    }
}
