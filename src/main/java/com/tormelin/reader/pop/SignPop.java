/*
 * Shows a grid of sign-in days in a popup with a button below it, and forwards button taps to a
 * listener that performs the sign-in. createContentView stacks a seven-column RecyclerView and a
 * fixed-size button in a padded white column. Holder.bind attaches the holder's WeekSignAdapter to
 * child 0 and keeps child 1 as the button. setData fills the grid from the Response_6002 items and
 * enables the button only while hasSigned is false. onSignResult toasts any message and disables
 * the button once isSign is true.
 */
package com.tormelin.reader.pop;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.sign.Response_6001;
import com.tormelin.beandata.sign.Response_6002;
import com.tormelin.commonlib.common.AbsPopupWindow;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.reader.sign.WeekSignAdapter;

/** The week's sign-in days (6002) with a button that signs today in (through the listener). */
public class SignPop extends AbsPopupWindow<SignPop.Holder> {

    public interface Listener {
        void onSign();

        void onUrlClick(String url);
    }

    private Listener listener;

    public SignPop(Context context) {
        super(context);
        // The listener is read at click time, so taps before setListener do nothing, and a later
        // setListener takes effect without rewiring the button.
        getViewHolder().signButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSign();
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setData(Response_6002 data) {
        getViewHolder().adapter.setData(data.items);
        // An already signed day leaves the button disabled, so a second sign-in cannot be started
        // from the popup.
        getViewHolder().signButton.setEnabled(!data.hasSigned);
    }

    /** Shows the result of signing in; a successful sign-in disables the button. */
    public void onSignResult(Response_6001 result) {
        if (!TextUtils.isEmpty(result.msg)) {
            ToastUtil.show(result.msg);
        }
        // A failed sign-in (isSign false) leaves the button enabled for another try, while its
        // message is still toasted.
        if (result.isSign) {
            getViewHolder().signButton.setEnabled(false);
        }
    }

    public void showPopup() {
        show();
    }

    @Override
    public int getAnimationStyle() {
        return android.R.style.Animation_Dialog;
    }

    @Override
    protected View createContentView(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(0xFFFFFFFF);
        int padding = DensityUtils.dp2px(15);
        content.setPadding(padding, padding, padding, padding);
        RecyclerView days = new RecyclerView(context);
        // Seven columns, so each grid row holds seven day cells from the adapter.
        days.setLayoutManager(new GridLayoutManager(context, 7));
        content.addView(days);
        TextView sign = new TextView(context);
        sign.setGravity(Gravity.CENTER);
        sign.setText(android.R.string.ok);
        // The button is fixed at 120dp by 40dp, and its label is the platform's OK string.
        content.addView(sign, new LinearLayout.LayoutParams(DensityUtils.dp2px(120), DensityUtils.dp2px(40)));
        return content;
    }

    @Override
    protected Holder createViewHolder() {
        return new Holder();
    }

    public static class Holder implements AbsPopupWindow.ViewHolder {
        final WeekSignAdapter adapter = new WeekSignAdapter();
        TextView signButton;

        @Override
        public void bind(View root) {
            LinearLayout content = (LinearLayout) root;
            ((RecyclerView) content.getChildAt(0)).setAdapter(adapter);
            signButton = (TextView) content.getChildAt(1);
        }
    }
}
