package com.tormelin.bookread;

import com.tormelin.commonlib.common.BaseActivity;

/** The eye rest reminder screen; the app's lifecycle handling leaves it out like the login screen. */
public class EyestrainActivity extends BaseActivity {
}
