/*
 * Backs a tabbed pager with fragments and titles kept in two parallel lists. addFragment appends
 * to both, so index i of each list describes the same page. addFragment calls no notify method, so
 * a page added after the adapter is attached is not announced to the pager.
 */
package com.calvonor.customer.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MySubscriptionsPagerAdapter extends FragmentStatePagerAdapter{

    private final List<Fragment> fragments = new ArrayList();
    private final List<String> titles = new ArrayList();

    public MySubscriptionsPagerAdapter(FragmentManager fm){
        super(fm);
    }
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addFragment(Fragment fragment,String title){
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
