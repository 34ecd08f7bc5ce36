/*
 * A generic host for one page. The fragment's class name and an argument bundle travel as intent
 * extras, and when the content is created the fragment is instantiated through the fragment
 * factory into a single FrameLayout. Touches and back presses go to the first fragment in the
 * manager before the activity handles them itself. Subclasses such as BrowserActivity pass
 * themselves as host to reuse this wiring.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.tormelin.common.view.BackPressHandler;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.reader.R;
import com.tormelin.reader.base.BaseFragment;

/**
 * A screen that shows one page: the fragment class named in the intent, given the intent's
 * arguments. The page may take the back press (BackPressHandler returns false).
 */
public class FragmentWrapperActivity extends BaseActivity {
    private static final String EXTRA_FRAGMENT = "fragment_class";
    private static final String EXTRA_ARGS = "fragment_args";

    /** An intent for host (this class or a subclass) showing the fragment with args. */
    protected static Intent createIntent(Context context, Class<? extends FragmentWrapperActivity> host,
            Class<? extends Fragment> fragmentClass, Bundle args) {
        Intent intent = new Intent(context, host);
        // Stored by name, and later resolved through the fragment factory with this activity's
        // class loader.
        intent.putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
        intent.putExtra(EXTRA_ARGS, args);
        return intent;
    }

    public static void start(Activity activity, Class<? extends Fragment> fragmentClass, Bundle args) {
        // A null activity is ignored instead of causing a crash.
        if (activity != null) {
            activity.startActivity(createIntent(activity, FragmentWrapperActivity.class, fragmentClass, args));
        }
    }

    public static void startFragment(Activity activity, Class<? extends Fragment> fragmentClass, Bundle args) {
        start(activity, fragmentClass, args);
    }

    @Override
    public View createContentView() {
        FrameLayout content = new FrameLayout(this);
        // A fixed id lets the fragment manager match its restored fragment to this container after
        // the activity is recreated, which onContentCreated checks.
        content.setId(R.id.fragment_wrapper_content);
        return content;
    }

    @Override
    protected void onContentCreated(View content) {
        // After recreation the manager has already restored the page into this container, so
        // adding it again would stack a second copy.
        if (getSupportFragmentManager().findFragmentById(content.getId()) != null) {
            return;
        }
        String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), name);
        // If the intent has no args extra, getBundleExtra returns null and the fragment gets null
        // arguments.
        fragment.setArguments(getIntent().getBundleExtra(EXTRA_ARGS));
        // commitNow adds the fragment synchronously, so getCurrentFragment can see it as soon as
        // this returns.
        getSupportFragmentManager().beginTransaction().add(content.getId(), fragment).commitNow();
    }

    @Override
    public Fragment getCurrentFragment() {
        // Returns null until a fragment has been added, and otherwise the first fragment the
        // manager lists.
        return getSupportFragmentManager().getFragments().isEmpty() ? null : getSupportFragmentManager().getFragments().get(0);
    }

    @Override
    public boolean supportFragment() {
        return true;
    }

    /** The page sees each touch first, as BaseFragment.dispatchTouchEvent expects. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Fragment fragment = getCurrentFragment();
        // When the page reports the touch as handled, the activity's own dispatch never sees it.
        if (fragment instanceof BaseFragment && ((BaseFragment<?>) fragment).dispatchTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        // A BackPressHandler that returns false consumes the press, and the screen stays open. A
        // return of true, or a fragment that is not a handler, falls through to the normal back
        // behaviour.
        if (fragment instanceof BackPressHandler && !((BackPressHandler) fragment).handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
