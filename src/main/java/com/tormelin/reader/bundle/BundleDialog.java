/*
 * Shows a popup that lists bought cards from a Response_3708.NewResponse3708. AbsPopupWindow
 * inflates view_bundle and passes it to Content.bind, which creates the list adapter. showBuyCards
 * then pushes data.buyCards into that adapter, so it depends on bind having run first.
 */
package com.tormelin.reader.bundle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.tormelin.beandata.response.Response_3708;
import com.tormelin.commonlib.common.AbsPopupWindow;
import com.tormelin.commonlib.view.MaxHeightRecyclerView;
import com.tormelin.reader.R;

public class BundleDialog extends AbsPopupWindow<BundleDialog.Content> {
    public BundleDialog(Context context) {
        super(context);
    }

    public void showBuyCards(Response_3708.NewResponse3708 data) {
        // The adapter is read from the Content built by createViewHolder and stays null until bind
        // has created it.
        BundleRecordAdapter adapter = Content.getAdapter(getViewHolder());
        adapter.setDataList(data.buyCards);
    }

    @Override
    protected Content createViewHolder() {
        return new Content();
    }

    @Override
    protected View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.view_bundle, null);
    }

    @Override
    protected int getDimAlpha() {
        return 0;
    }

    @Override
    public int getAnimationStyle() {
        return 0;
    }

    public static class Content implements AbsPopupWindow.ViewHolder {
        public MaxHeightRecyclerView recyclerView;
        private BundleRecordAdapter adapter;

        static BundleRecordAdapter getAdapter(Content content) {
            return content.adapter;
        }

        @Override
        public void bind(View view) {
            // The list is the content_view view of view_bundle, and it is given a fresh
            // BundleRecordAdapter on each bind.
            recyclerView = view.findViewById(R.id.content_view);
            adapter = new BundleRecordAdapter(view.getContext());
            recyclerView.setAdapter(adapter);
        }
    }
}
