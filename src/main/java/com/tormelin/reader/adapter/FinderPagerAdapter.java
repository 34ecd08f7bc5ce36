/*
 * Feeds a FragmentPagerAdapter for the discover tabs. The titles set the tab count, position 0
 * creates the store index fragment and every later position creates the category fragment.
 */
package com.tormelin.reader.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tormelin.reader.fragment.StoreClassifyFragment;
import com.tormelin.reader.fragment.StoreIndexFragment;

/** The discover tabs: the featured store index first, then the categories. */
public class FinderPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private String[] titles = new String[0];

    public FinderPagerAdapter(Context context, FragmentManager fm) {
        // With this behaviour only the visible fragment is resumed, while the others go no further
        // than started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    public void setTitles(String[] titles) {
        // A null array becomes empty, giving zero tabs.
        this.titles = titles == null ? new String[0] : titles;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gets the category page, so with three titles, tabs 1 and 2 are
        // both category fragments.
        Class<? extends Fragment> page = position == 0 ? StoreIndexFragment.class : StoreClassifyFragment.class;
        // Fragment.instantiate builds the fragment with its no-argument constructor and passes no
        // arguments.
        return Fragment.instantiate(context, page.getName());
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The array is read as given, so the position must be below getCount.
        return titles[position];
    }
}
