/*
 * Shows the page reached at the end of a book as a store list with a header view on top. The
 * caller sets the book id and end data first, because initView passes them to a new header view,
 * which is added to the list as an extra bean. The list's data comes from a ReadEndBookListPage
 * data source. Pull-to-refresh stays on but load-more is off, so the list never pages further.
 */
package com.tormelin.reader.fragment;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.readend.Response145;
import com.tormelin.readEnd.ReadEndBookListPage;
import com.tormelin.readEnd.ReadEndHeaderView;
import com.tormelin.reader.bookstore.StoreBean;
import com.tormelin.reader.bookstore.StoreDataSource;
import com.tormelin.reader.bookstore.viewholder.StoreH7ViewHolder;

import reader.changdu.com.reader.databinding.StoreNormalLayoutBinding;

public class ReadEndFragment extends StoreNormalFragment {
    private ReadEndHeaderView readEndHelper;
    private Response145 readEndData;
    private String bookId;

    /**
     * Wraps the header's root view in a StoreBean so the store list renders it as one of its
     * items; readEndHelper must already exist.
     */
    private void loadData() {
        StoreBean extraBean = new StoreBean(6);
        extraBean.extraView = readEndHelper.getRoot2();
        addExtraBean(extraBean);
    }

    @Override
    protected void initView() {
        // The base setup runs first so the binding and refresh group exist before their flags are
        // changed below.
        super.initView();
        binding.refreshGroup.setEnableRefresh(true);
        binding.refreshGroup.setEnableLoadMore(false);
        binding.refreshGroup.setEnableAutoLoadMore(false);
        binding.refreshGroup.setBackgroundColor(Color.parseColor("#F8F9FC"));
        // bookId and readEndData are read here, so setBookId and setReadEndData only take effect
        // if called before this view is initialised.
        readEndHelper = new ReadEndHeaderView(requireActivity(), bookId);
        readEndHelper.setEndData(readEndData);
        loadData();
    }

    @Override
    protected StoreDataSource createDataSource() {
        return new ReadEndBookListPage();
    }

    /**
     * Acts on the first attached child row only; nothing happens when the list has no children or
     * that row is not a StoreH7ViewHolder.
     */
    public void scrollToFirstItem(int offset) {
        if (binding.bookStoreList == null) {
            return;
        }
        View view = binding.bookStoreList.getChildAt(0);
        if (view == null) {
            return;
        }
        RecyclerView.ViewHolder viewHolder = binding.bookStoreList.getChildViewHolder(view);
        int pos = binding.bookStoreList.getChildAdapterPosition(view);
        if (viewHolder == null) {
            return;
        }
        if (viewHolder instanceof StoreH7ViewHolder) {
            ((StoreH7ViewHolder) viewHolder).reset();
            RecyclerView.LayoutManager layoutManager = binding.bookStoreList.getLayoutManager();
            // With a linear layout the row's top lands offset pixels from the list's top; other
            // layouts smooth-scroll to the row and ignore offset.
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(pos, offset);
            } else {
                binding.bookStoreList.smoothScrollToPosition(pos);
            }
        }
    }

    @Override
    protected StoreNormalLayoutBinding inflateBinding(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        return StoreNormalLayoutBinding.inflate(layoutInflater, viewGroup, attachToParent);
    }

    /**
     * Must be called before initView runs for the header to receive this id.
     */
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setReadEndData(Response145 readEndData) {
        this.readEndData = readEndData;
    }
}
