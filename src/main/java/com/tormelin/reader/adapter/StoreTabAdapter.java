/*
 * Serves one StoreIndexFragment per tab title to a ViewPager through FragmentPagerAdapter. getItem
 * builds each page with its analytics position in the arguments, which BaseFragment.onCreate reads
 * back. instantiateItem and destroyItem keep a SparseArray of the pages that currently exist, so
 * getFragment can reach a live page by position. No tabs appear until setTabTitles gives the
 * titles, which also set the count.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tormelin.reader.fragment.StoreIndexFragment;

/**
 * The store's tabs: one store index page per title. Tab i reports its clicks under the store
 * position 30000000 plus (i + 1) * 10000.
 */
public class StoreTabAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final SparseArray<Fragment> fragments = new SparseArray<>();
    /**
     * Starts empty, so getCount is 0 until titles are set.
     */
    private String[] tabTitles = new String[0];

    public StoreTabAdapter(Context context, FragmentManager fm) {
        // Only the selected page is moved to the resumed state; the other pages stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    public void setTabTitles(String[] titles) {
        // A null array becomes empty, so the count and title lookups never dereference null.
        tabTitles = titles == null ? new String[0] : titles;
        notifyDataSetChanged();
    }

    public int getTabCount() {
        return tabTitles.length;
    }

    public String getTabTitle(int index) {
        // The index must be below getTabCount, or the array access throws.
        return tabTitles[index];
    }

    /** The page made for the tab, or null while it has not been made. */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // Tab 0 gets 30010000 and tab 2 gets 30030000; the long operands keep the arithmetic in
        // long.
        args.putLong("TrackPosition", 30000000L + (position + 1) * 10000L);
        return Fragment.instantiate(context, StoreIndexFragment.class.getName(), args);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // super may hand back a fragment that the FragmentManager already holds, without calling
        // getItem, so the page is recorded here rather than in getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removed first, so getFragment stops returning the page once the pager lets it go.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return getTabCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTabTitle(position);
    }
}
