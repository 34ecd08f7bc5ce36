package com.tormelin.reader.tab;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** The pages of a ViewPager2 made from TabItems. */
public class TabFragmentAdapter extends FragmentStateAdapter {
    private final Fragment host;
    private ViewPager2 pager;
    private final List<TabItem> tabs = new ArrayList<>();

    public TabFragmentAdapter(Fragment host, ViewPager2 pager) {
        super(host);
        this.host = host;
        this.pager = pager;
        pager.setAdapter(this);
    }

    /** Shows the tabs, starting on the page at index selected. */
    public void setTabs(int selected, List<TabItem> items) {
        tabs.clear();
        tabs.addAll(items);
        notifyDataSetChanged();
        if (pager != null && selected >= 0 && selected < tabs.size()) {
            pager.setCurrentItem(selected, false);
        }
    }

    List<TabItem> getTabs() {
        return tabs;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        TabItem item = tabs.get(position);
        Fragment fragment = host.getChildFragmentManager().getFragmentFactory()
                .instantiate(item.fragmentClass.getClassLoader(), item.fragmentClass.getName());
        fragment.setArguments(item.arguments);
        return fragment;
    }

    /** A page is keyed by its place, page class and title, so another tab set at a place gets a new page. */
    @Override
    public long getItemId(int position) {
        if (position >= tabs.size()) {
            return RecyclerView.NO_ID;
        }
        TabItem tab = tabs.get(position);
        return Objects.hash(position, tab.fragmentClass.getName(), String.valueOf(tab.title));
    }

    @Override
    public boolean containsItem(long itemId) {
        for (int i = 0; i < tabs.size(); i++) {
            if (getItemId(i) == itemId) {
                return true;
            }
        }
        return false;
    }

    /** The page at position once it has been created, or null. */
    public Fragment getFragment(int position) {
        return host.getChildFragmentManager().findFragmentByTag("f" + getItemId(position));
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    public void clear() {
        tabs.clear();
        notifyDataSetChanged();
    }

    public void release() {
        pager = null;
    }
}
