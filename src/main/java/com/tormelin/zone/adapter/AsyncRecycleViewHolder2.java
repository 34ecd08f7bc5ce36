package com.tormelin.zone.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.frame.inflate.AsyncItemHolder;
import com.tormelin.frame.inflate.AsyncViewStub;

import callback.ViewHolderCallback;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;

/**
 * A list item whose layout (resLayout) is inflated off the first bind, through the item holder
 * H that shows the data. The item keeps the given size meanwhile (-1: match the list); items of
 * a ViewPager2 fill the page.
 */
public class AsyncRecycleViewHolder2<D, H extends AsyncItemHolder<D>> extends AbsRecycleViewHolder<D> {
    protected final H stubHolder;
    private ViewHolderCallback<D, AsyncRecycleViewHolder2<D, H>> callBack;
    private boolean callbackOnce;
    private boolean told;

    public AsyncRecycleViewHolder2(Context context, int resLayout, int asyncViewWidth, int asyncViewHeight,
            boolean inViewPager2, @NonNull H viewStubHolder) {
        super(new FrameLayout(context));
        int width = inViewPager2 || asyncViewWidth < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : asyncViewWidth;
        int height = inViewPager2 ? ViewGroup.LayoutParams.MATCH_PARENT
                : asyncViewHeight < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : asyncViewHeight;
        itemView.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        AsyncViewStub stub = new AsyncViewStub(context);
        stub.setLayoutResource(resLayout);
        ((FrameLayout) itemView).addView(stub, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, inViewPager2 ? ViewGroup.LayoutParams.MATCH_PARENT : height));
        stubHolder = viewStubHolder;
        stubHolder.setViewStub(stub);
    }

    public void setCallBack(ViewHolderCallback<D, AsyncRecycleViewHolder2<D, H>> callBack) {
        this.callBack = callBack;
    }

    /**
     * preInflate starts inflating the layout before the first bind; callbackOnce tells the
     * callback of the first bind only.
     */
    public void setLoadOptions(boolean preInflate, boolean callbackOnce) {
        this.callbackOnce = callbackOnce;
        if (preInflate) {
            stubHolder.init();
        }
    }

    @Override
    public void bindData(D data, int position) {
        super.bindData(data, position);
        stubHolder.bindData(data);
        if (callBack != null && !(callbackOnce && told)) {
            told = true;
            callBack.onBind(this, data, position);
        }
    }
}
