/*
 * Shows one WelfareInfoList entry as a fixed-width white card: a 60dp square image loaded from
 * imgUrl, then the title, then the content text. createContentView adds those three children in
 * that order. Holder.bind picks them out by index 0, 1 and 2, and the constructor fills them from
 * the item. A tap anywhere on the card's root view dismisses the popup.
 */
package com.tormelin.reader.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.beandata.newwelfare.WelfareInfoList;
import com.tormelin.commonlib.common.AbsPopupWindow;
import com.tormelin.commonlib.utils.DensityUtils;

import imageloader.ImageLoader;

/** One new-user welfare item in detail: picture, title and text. A tap closes it. */
public class WelfareDetailPopup extends AbsPopupWindow<WelfareDetailPopup.Holder> {

    public static class Holder implements AbsPopupWindow.ViewHolder {
        ImageView image;
        TextView title;
        TextView content;

        @Override
        public void bind(View root) {
            // These indexes must match the order of the addView calls in createContentView;
            // reordering the children there without changing these casts gives a
            // ClassCastException or fills the wrong views.
            LinearLayout layout = (LinearLayout) root;
            image = (ImageView) layout.getChildAt(0);
            title = (TextView) layout.getChildAt(1);
            content = (TextView) layout.getChildAt(2);
        }
    }

    public WelfareDetailPopup(Activity activity, WelfareInfoList item) {
        super(activity);
        Holder holder = getViewHolder();
        // item must not be null, because its fields are read directly here.
        ImageLoader.getInstance().pullForImageView(item.imgUrl, holder.image);
        holder.title.setText(item.title);
        holder.content.setText(item.content);
        getContentView().setOnClickListener(v -> dismiss());
    }

    @Override
    public int getAnimationStyle() {
        return android.R.style.Animation_Dialog;
    }

    @Override
    protected View createContentView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setBackgroundColor(Color.WHITE);
        int padding = DensityUtils.dp2px(20f);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ImageView(context), new LinearLayout.LayoutParams(DensityUtils.dp2px(60f), DensityUtils.dp2px(60f)));
        TextView title = new TextView(context);
        title.setTextColor(Color.parseColor("#101010"));
        layout.addView(title);
        TextView content = new TextView(context);
        content.setTextColor(Color.parseColor("#666666"));
        layout.addView(content);
        return layout;
    }

    @Override
    protected Holder createViewHolder() {
        return new Holder();
    }

    @Override
    protected int getPopupWidth() {
        // Fixes the card width at 280dp whatever the content, so long titles and text wrap inside
        // the card instead of widening it.
        return DensityUtils.dp2px(280f);
    }
}
