/*
 * Plain ViewPager subclass. Its two constructors cover creation in code and inflation from XML,
 * which passes the AttributeSet.
 */
package com.calvonor.customer.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager used for the slide pagers declared in layouts.
 */
public class AutoScrollViewPager extends ViewPager {

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
