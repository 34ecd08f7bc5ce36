/*
 * Binds four bottom tab views to four fragment slots and switches the page shown in main_content.
 * The constructor wires each tab's click to select with isUser true. It also recovers fragments
 * the fragment manager already holds under main_tab_ plus the index, taking a visible one as
 * current. select creates a missing page, hides all the others, shows the target at once, updates
 * the tabs' selected state and notifies the listener. reload removes every page and selects
 * current again. release unhooks the clicks and the activity.
 */
package com.tormelin.reader.tab;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tormelin.reader.fragment.MyFragment;
import com.tormelin.reader.fragment.ShelfFragment;
import com.tormelin.reader.fragment.StoreFragmentV3;
import com.tormelin.reader.fragment.WelfareFragmentImpl;

import reader.changdu.com.reader.databinding.ActivityMainBinding;
import reader.changdu.com.reader.databinding.MainTabItemBinding;

/**
 * The bottom tabs of the main screen: 0 shelf, 1 store, 2 welfare, 3 me. Each page is created
 * on first selection into main_content and then shown or hidden; pages kept by the fragment
 * manager across a re-creation are found again by their tags.
 */
public class TabController {
    private static final String TAG_PREFIX = "main_tab_";

    private FragmentActivity activity;
    private ActivityMainBinding binding;
    /**
     * The tab index is the index into tabs, titles and fragments, so tabs[i], titles[i] and
     * fragments[i] all describe the same page.
     */
    private final MainTabItemBinding[] tabs;
    /**
     * Holds the titles saved by setTip while a tip replaces them; null means the tab shows its own
     * title.
     */
    private final CharSequence[] titles = new CharSequence[4];
    private final Fragment[] fragments = new Fragment[4];
    /**
     * Stays at -1 until a page is shown, or until the constructor restores a visible page.
     */
    private int current = -1;
    private OnTabSelectedListener listener;

    public TabController(FragmentActivity activity, ActivityMainBinding binding) {
        this.activity = activity;
        this.binding = binding;
        tabs = new MainTabItemBinding[]{binding.shelfTab, binding.storeTab, binding.welfareTab, binding.userTab};
        FragmentManager fm = activity.getSupportFragmentManager();
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].getRoot().setOnClickListener(v -> select(index, true));
            fragments[i] = fm.findFragmentByTag(TAG_PREFIX + i);
            // A restored fragment that is not hidden was the page on screen, so it becomes
            // current; if several are visible, the last one wins.
            if (fragments[i] != null && !fragments[i].isHidden()) {
                current = i;
            }
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void select(int index) {
        select(index, false);
    }

    /**
     * isUser is true only for tab clicks, and select(int) passes false for switches made by code.
     * index must be 0 to 3, or the array access throws.
     */
    private void select(int index, boolean isUser) {
        if (activity == null) {
            return;
        }
        Fragment target = fragments[index];
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (target == null) {
            target = createFragment(index);
            fragments[index] = target;
            // The page is added with its tag so the constructor can find it again after the
            // activity is re-created.
            ft.add(binding.mainContent.getId(), target, TAG_PREFIX + index);
        }
        for (Fragment f : fragments) {
            if (f != null && f != target) {
                ft.hide(f);
            }
        }
        // Committing now applies the change before the listener runs, so the listener sees the
        // page added and shown; allowing state loss keeps the commit from throwing after the state
        // has been saved.
        ft.show(target).commitNowAllowingStateLoss();
        current = index;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].getRoot().setSelected(i == index);
        }
        if (listener != null) {
            listener.onTabSelected(target, isUser);
        }
    }

    private Fragment createFragment(int index) {
        switch (index) {
            case 0:
                return new ShelfFragment();
            case 1:
                return new StoreFragmentV3();
            case 2:
                return new WelfareFragmentImpl();
            case 3:
                return new MyFragment();
            default:
                throw new IndexOutOfBoundsException("tab " + index);
        }
    }

    public Fragment getCurrentFragment() {
        return current < 0 ? null : fragments[current];
    }

    public int getCurrentIndex() {
        return current;
    }

    public Fragment getShelfFragment() {
        return fragments[0];
    }

    /** True once a page is showing. */
    public boolean isReady() {
        return current >= 0;
    }

    /** Shows the shelf when no page has been selected yet, or selects a restored page once. */
    public void onResume() {
        if (current < 0) {
            select(0);
        } else if (!tabs[current].getRoot().isSelected()) {
            select(current);
        }
    }

    /** Drops every page and creates the current one again, e.g. after the account changed. */
    public void reload() {
        if (activity == null || current < 0) {
            return;
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null) {
                ft.remove(fragments[i]);
                fragments[i] = null;
            }
        }
        // The removal is committed before select runs, so select finds every slot empty and
        // creates a new page for current.
        ft.commitNowAllowingStateLoss();
        select(current);
    }

    /** Shows or hides a red dot after the tab's title. */
    public void setRedPoint(int index, boolean visible) {
        GradientDrawable dot = null;
        if (visible) {
            dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            // Converts 6dp to pixels; for example, at density 3 the dot is 18 by 18 px.
            int size = Math.round(6 * activity.getResources().getDisplayMetrics().density);
            dot.setSize(size, size);
        }
        // A null dot clears the end drawable, which removes the dot.
        tabs[index].tabTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, dot, null);
    }

    /** Shows the text in place of the tab's title; an empty text brings the title back. */
    public void setTip(int index, String text) {
        if (TextUtils.isEmpty(text)) {
            // An empty slot means no tip is showing, so an empty text then leaves the title
            // untouched.
            if (titles[index] != null) {
                tabs[index].tabTitle.setText(titles[index]);
                titles[index] = null;
            }
            return;
        }
        // Only the first tip saves the title, so after two tips in a row, clearing still restores
        // the real title and not the first tip.
        if (titles[index] == null) {
            titles[index] = tabs[index].tabTitle.getText();
        }
        tabs[index].tabTitle.setText(text);
    }

    public void release() {
        for (MainTabItemBinding tab : tabs) {
            tab.getRoot().setOnClickListener((View.OnClickListener) null);
        }
        listener = null;
        // After this, select and reload return at once.
        activity = null;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Fragment fragment, boolean isUser);
    }
}
