/*
 * Dialog fragment that only inflates bundle_return_dialog_layout; it binds no data and sets no
 * listeners.
 */
package com.tormelin.bookread.bundle;

import android.view.View;

import com.tormelin.bookread.R;
import com.tormelin.commonlib.dialog.BaseDialogFragment;

public class BundleReturnDialog extends BaseDialogFragment {
    @Override
    public int getLayoutId() {
        return R.layout.bundle_return_dialog_layout;
    }

    @Override
    public void initView(View view) {

    }
}
