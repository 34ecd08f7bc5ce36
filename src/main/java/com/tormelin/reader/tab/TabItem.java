package com.tormelin.reader.tab;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** One tab of a paged screen: its title, the page (fragment class and arguments) and how its tab looks. */
public class TabItem {
    final Class<? extends Fragment> fragmentClass;
    final CharSequence title;
    final TabViewCreator tabViewCreator;
    final Bundle arguments;

    TabItem(Class<? extends Fragment> fragmentClass, CharSequence title, TabViewCreator tabViewCreator, Bundle arguments) {
        this.fragmentClass = fragmentClass;
        this.title = title;
        this.tabViewCreator = tabViewCreator;
        this.arguments = arguments;
    }

    public CharSequence getTitle() {
        return title;
    }
}
