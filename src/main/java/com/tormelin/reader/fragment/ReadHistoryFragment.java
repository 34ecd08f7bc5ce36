/*
 * Shows the reading history in a RecyclerView of TextViews whose data comes from
 * ReadHistoryViewModel. onViewCreated subscribes to the model's list and has-more flag, then asks
 * for the first page. After that, the scroll listener requests each next page. The fields items
 * and hasMore mirror the model's latest values, and rows send taps to open and long presses to
 * delete.
 */
package com.tormelin.reader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.shelf.ReadingHistoryItem;
import com.tormelin.commonlib.common.ActionRouter;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.reader.activity.FragmentWrapperActivity;
import com.tormelin.reader.viewmodel.BindCallback;
import com.tormelin.reader.viewmodel.ReadHistoryViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading history (ReadHistoryViewModel, 8102): a paged list; the next page loads at the
 * end of the list. A tap opens the book at its chapter, a long press deletes the entry.
 */
public class ReadHistoryFragment extends Fragment {
    private ReadHistoryViewModel viewModel;
    /** The view model's list: every page loaded so far, each row once. */
    private List<ReadingHistoryItem> items = new ArrayList<>();
    /**
     * Guards paging: it is cleared before each next-page request and set again only by the model's
     * has-more value.
     */
    private boolean hasMore;

    public static void start(Activity activity) {
        FragmentWrapperActivity.start(activity, ReadHistoryFragment.class, new Bundle());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(new Adapter());
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (hasMore && !recyclerView.canScrollVertically(1)) {
                    // Clearing the flag first means repeated scroll events at the bottom send one
                    // request, not one per event.
                    hasMore = false;
                    viewModel.loadNextPage();
                }
            }
        });
        return list;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = (RecyclerView) view;
        viewModel = new ViewModelProvider(this).get(ReadHistoryViewModel.class);
        // Null counts as false, so no further page is requested until the model reports that more
        // exist.
        viewModel.getHasMoreLiveData().observe(getViewLifecycleOwner(), more -> hasMore = Boolean.TRUE.equals(more));
        viewModel.getHistoryLiveData().observe(getViewLifecycleOwner(), history -> {
            if (history != null) {
                // The adapter reads items directly, so swapping the reference and notifying
                // redraws all rows. A null value keeps the rows already shown.
                items = history;
                list.getAdapter().notifyDataSetChanged();
            }
        });
        viewModel.loadHistory();
    }

    private void open(View view, ReadingHistoryItem item) {
        // The ids are placed into the link as they are. For book 12 and chapter 3, the link is
        // ndaction:readonline(bookid=12&chapterid=3), which ActionRouter resolves from the view.
        ActionRouter.openUrlFromView(view, "ndaction:readonline(bookid=" + item.bookId + "&chapterid=" + item.chapterId + ")");
    }

    private void delete(RecyclerView.Adapter<?> adapter, ReadingHistoryItem item) {
        // The row is removed locally only after the model reports success. On failure the message
        // is toasted and the row stays.
        viewModel.deleteHistory(item, new BindCallback() {
            @Override
            public void onSuccess() {
                // remove finds the entry with equals, and the whole list is refreshed because the
                // row's position is not kept.
                items.remove(item);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message) {
                ToastUtil.show(message);
            }
        });
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 12 dp converted to pixels with the screen density, for example 36 px at density 3.
            int pad = Math.round(12 * parent.getResources().getDisplayMetrics().density);
            text.setPadding(pad, pad, pad, pad);
            return new RecyclerView.ViewHolder(text) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ReadingHistoryItem item = items.get(position);
            TextView text = (TextView) holder.itemView;
            // A row falls back to the book id when the name is null or empty.
            text.setText(TextUtils.isEmpty(item.bookName) ? item.bookId : item.bookName);
            // The listeners capture the item bound now, so a recycled view always acts on the row
            // it currently shows.
            text.setOnClickListener(v -> open(v, item));
            text.setOnLongClickListener(v -> {
                delete(this, item);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
