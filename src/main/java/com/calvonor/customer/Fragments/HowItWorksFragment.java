/*
 * Shows an auto-scrolling pager of four fixed splash layouts with tab dots tracking the current
 * page, and reports a screen view to Analytics each time the screen resumes. The tracker and pager
 * are set up in onActivityCreated, which runs before onResume, so the tracker is ready when the
 * hit is sent.
 */
package com.calvonor.customer.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvonor.customer.Adapters.SplashPagerAdapter;
import com.calvonor.customer.Application.AnalyticsApplication;
import com.calvonor.customer.R;
import com.calvonor.customer.views.AutoScrollViewPager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class HowItWorksFragment extends BaseFragment {
    private Tracker tracker;
    private AutoScrollViewPager viewPager;
    private TabLayout tabDots;
    private SplashPagerAdapter adapter;
    private int[] splashLayouts;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.how_it_works_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tracker = ((AnalyticsApplication) getCurrentActivity().getApplication()).getDefaultTracker();
        // The array order sets the page order, and the adapter creates one page per entry.
        splashLayouts = new int[]
                {
                        R.layout.splash_slider_one,
                        R.layout.splash_slider_two,
                        R.layout.splash_slider_three,
                        R.layout.splash_slider_four
                };

        viewPager = (AutoScrollViewPager) getView().findViewById(R.id.autoscroller_how_it_works);
        tabDots = (TabLayout) getView().findViewById(R.id.tabDots_hw);
        adapter = new SplashPagerAdapter(splashLayouts, getContext());
        viewPager.setAdapter(adapter);
        // Binds the dots to the pager's adapter, so one dot appears per splash layout and follows
        // swipes and auto-scrolls.
        tabDots.setupWithViewPager(viewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so returning to this screen counts as a new screen view.
        tracker.setScreenName("How it works Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
