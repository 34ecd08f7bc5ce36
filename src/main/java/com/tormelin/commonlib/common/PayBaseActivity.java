package com.tormelin.commonlib.common;

/**
 * Base of the payment screens. The app's foreground handling leaves these out, since the user
 * comes back to them from the store's payment sheet.
 */
public class PayBaseActivity extends BaseActivity {
}
