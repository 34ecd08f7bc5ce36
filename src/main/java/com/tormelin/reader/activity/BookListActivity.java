/*
 * Shows a store book list as text rows, passing each result from BookListViewModel's LiveData to
 * addItems. A load starts once in initView and again whenever scrolling comes to rest at the
 * bottom. The loading flag is cleared by either callback and stops a second request from starting
 * while one is in flight. The list's id, type and channel are read from the intent on every load.
 */
package com.tormelin.reader.activity;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.list.ListBookData;
import com.tormelin.beandata.list.ListModuleWrapper;
import com.tormelin.reader.viewmodel.BookListViewModel;
import com.tormelin.reader.viewmodel.VerifyCallback;

/**
 * A store book list (id and type, in a channel) through BookListViewModel, one page at a time:
 * the next page loads when the list is scrolled to its end. A tap opens the book.
 */
public class BookListActivity extends TextListActivity<ListBookData> {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_CHANNEL = "channel";
    private BookListViewModel viewModel;
    /**
     * True from the moment a load is requested until its VerifyCallback reports success or error;
     * while it is true, loadNextPage returns at once.
     */
    private boolean loading;

    public static void start(Fragment fragment, String title, String id, String type, String channel) {
        fragment.startActivity(new Intent(fragment.getContext(), BookListActivity.class).putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_ID, id).putExtra(EXTRA_TYPE, type).putExtra(EXTRA_CHANNEL, channel));
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getIntent().getStringExtra(EXTRA_TITLE);
    }

    @Override
    protected CharSequence textOf(ListBookData item) {
        return item.bookName;
    }

    @Override
    protected void onItemClick(ListBookData item) {
        BookDetail2Activity.startWithScrollToComment(this, String.valueOf(item.bookId), false);
    }

    @Override
    public void initView() {
        viewModel = new ViewModelProvider(this).get(BookListViewModel.class);
        // The rows come only through this LiveData; the VerifyCallback below carries no items into
        // the list.
        viewModel.getBookListLiveData().observe(this, this::addItems);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // canScrollVertically(1) is false only when nothing lies below, so this fires once
                // the user has settled at the bottom, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    loadNextPage();
                }
            }
        });
        loadNextPage();
    }

    private void loadNextPage() {
        if (loading) {
            return;
        }
        loading = true;
        int channel;
        try {
            // A missing extra (parseInt of null throws NumberFormatException) or a non-number
            // becomes 0; for example, "3" gives 3 and "" gives 0.
            channel = Integer.parseInt(getIntent().getStringExtra(EXTRA_CHANNEL));
        } catch (NumberFormatException e) {
            channel = 0;
        }
        // Both callback methods only clear the flag. If neither is ever called, loading stays true
        // and no later scroll starts another load.
        viewModel.loadBookList(getIntent().getStringExtra(EXTRA_ID), getIntent().getStringExtra(EXTRA_TYPE), channel, 0, null,
                new VerifyCallback<ListModuleWrapper>() {
                    @Override
                    public void onSuccess(ListModuleWrapper data) {
                        loading = false;
                    }

                    @Override
                    public void onError(String message) {
                        loading = false;
                    }
                });
    }
}
