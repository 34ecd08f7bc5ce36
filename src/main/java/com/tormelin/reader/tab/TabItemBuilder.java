/*
 * Collects the four parts of a tab through chained setters, each returning the same builder, and
 * hands them to the TabItem constructor, which only this package can reach. Any part left unset
 * stays null, and build can be called again after further setters.
 */
package com.tormelin.reader.tab;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** Builds a TabItem. */
public class TabItemBuilder {
    private Class<? extends Fragment> fragmentClass;
    private CharSequence title;
    private TabViewCreator tabViewCreator;
    private Bundle arguments;

    public static TabItemBuilder create() {
        return new TabItemBuilder();
    }

    public TabItemBuilder setFragmentClass(Class<? extends Fragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
        return this;
    }

    public TabItemBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public TabItemBuilder setTabViewCreator(TabViewCreator tabViewCreator) {
        this.tabViewCreator = tabViewCreator;
        return this;
    }

    public TabItemBuilder setArguments(Bundle arguments) {
        this.arguments = arguments;
        return this;
    }

    public TabItem build() {
        return new TabItem(fragmentClass, title, tabViewCreator, arguments);
    }
}
