/*
 * Hosts the current and past subscription tabs: the ViewPager gets a pager adapter holding new
 * current and past subscription fragments, and the TabLayout is bound to that pager. The host must
 * be HomeScreenActivityTest, because onCreateView casts the activity to set the action bar title.
 */
package com.calvonor.customer.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvonor.customer.Activity.HomeScreenActivityTest;
import com.calvonor.customer.Adapters.MySubscriptionsPagerAdapter;
import com.calvonor.customer.R;

//holds the current & past subscription fragments
public class MySubscriptionFragment extends Fragment {

    private ViewPager viewPager ;
    private TabLayout tabLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.my_subscriptions_holder_layout, container, false);

        ((HomeScreenActivityTest)getActivity()).setActionBarTitle("My Subscriptions");

        viewPager = (ViewPager) view.findViewById(R.id.my_subscriptions_ViewPager);
        tabLayout = (TabLayout) view.findViewById(R.id.my_subscriptions_TabLayout);

        setupPager(viewPager);

        // Called after setupPager has set the adapter, so the tabs are created from pages that
        // already exist.
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void setupPager(ViewPager viewPager) {

        // The child fragment manager makes the tab fragments belong to this fragment rather than
        // to the activity.
        MySubscriptionsPagerAdapter adapter = new MySubscriptionsPagerAdapter(getChildFragmentManager());

        // The order of addFragment calls sets the tab order: "Current" is page 0 and "Past" is
        // page 1.
        adapter.addFragment(new MyCurrentSubscriptionFragment(), "Current");
        adapter.addFragment(new MyPastSubscriptionFragment(), "Past");

        viewPager.setAdapter(adapter);
    }

}
