/*
 * Supplies the three pages of a ViewPager (details, deals and the other deals list) and keeps
 * track of which page fragments are alive. Each page is built from the Bundle passed in for it,
 * and titles come from the given array. Fragments are recorded when the pager instantiates them
 * and dropped when it destroys them, so callers can reach a live page through
 * getRegisterdFragment.
 */
package com.calvonor.customer.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.calvonor.customer.Fragments.DealsFragment;
import com.calvonor.customer.Fragments.DetailsFragment;
import com.calvonor.customer.Fragments.FoomDealsFragment;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Returned by getCount; getItem builds only positions 0 to 2 and getPageTitle indexes
     * pageTitles directly, so pageTitles must hold at least pageCount entries.
     */
    int pageCount;
    String[] pageTitles;
    Context context;
    Bundle detailsArgs, dealsArgs, foomDealsArgs;

    /**
     * Add the references to the data provided to populate the ViewPager
     **/
    public ViewPagerAdapter(FragmentManager fm, int pageCount,
          String[] pageTitles, Context context, Bundle detailsbundle, Bundle dealsBundle, Bundle foomDealsBundle) {
        super(fm);
        this.pageCount = pageCount;
        this.pageTitles = pageTitles;
        this.context = context;
        this.dealsArgs = dealsBundle;
        this.detailsArgs = detailsbundle;
        this.foomDealsArgs = foomDealsBundle;
    }

    /**
     * Maps page position to the fragment the pager currently holds; FragmentStatePagerAdapter may
     * destroy off-screen pages, so this holds only live ones.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass either restores a saved fragment or calls getItem, so recording here
        // catches both new and restored pages.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = DetailsFragment.newInstance(detailsArgs);
                break;
            case 1:
                fragment = DealsFragment.newInstance(dealsArgs);
                break;
            case 2:
                fragment = FoomDealsFragment.newInstance(foomDealsArgs);
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles[position];
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass saves and detaches the fragment, so a lookup never returns
        // a destroyed page.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null for a position whose page is not currently instantiated.
     */
    public Fragment getRegisterdFragment(int pos){
       return registeredFragments.get(pos);
    }
}
