/*
 * Builds the shelf tab in code: a history entry stacked above a grid that is filled from the
 * activity-scoped BookShelfViewModel. The fragment observes four model streams: shelf list,
 * reading history, shelf ad and chapter jump. It reads the cached shelf only when the shared model
 * holds no list yet. As the adapter's listener it turns clicks into opening a book, moving to the
 * store tab, confirming a removal or starting the editor. As a touch dispatcher it leaves edit
 * mode on a press outside the grid.
 */
package com.tormelin.reader.fragment;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.shelf.BookShelfData;
import com.tormelin.beandata.shelf.ShelfDataWrapper;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.reader.R;
import com.tormelin.reader.activity.MainActivity;
import com.tormelin.reader.activity.ShelfChangeActivity;
import com.tormelin.reader.adapter.BookShelfAdapter;
import com.tormelin.reader.shelf.ShelfAdHelper;
import com.tormelin.reader.shelf.ShelfTouchDispatcher;
import com.tormelin.reader.viewmodel.BindCallback;
import com.tormelin.reader.viewmodel.BookShelfViewModel;

/**
 * The bookshelf tab: the shelf list of BookShelfViewModel (shared with the main screen, which
 * starts the loading) shown by BookShelfAdapter in a three-column grid, below the entry to the
 * reading history (ReadHistoryFragment). A long press opens the shelf editor
 * (ShelfChangeActivity); in the adapter's edit mode ticking a book asks to remove it, and a touch
 * outside the list ends that mode.
 */
public class ShelfFragment extends Fragment implements ShelfTouchDispatcher, BookShelfAdapter.ShelfItemClickListener {
    /**
     * The grid's column count. Books take one column each, and every other item type spans all
     * three.
     */
    private static final int SPAN = 3;

    private BookShelfViewModel viewModel;
    private BookShelfAdapter adapter;
    private RecyclerView list;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        list = new RecyclerView(inflater.getContext());
        adapter = new BookShelfAdapter(inflater.getContext());
        adapter.setShelfClickListener(this);
        ShelfAdHelper.register(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(inflater.getContext(), SPAN);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A TYPE_BOOK item returns 1, so three books share a row; any other type returns
                // SPAN and fills its own row.
                return adapter.getItemViewType(position) == BookShelfAdapter.ItemViewType.TYPE_BOOK ? 1 : SPAN;
            }
        });
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        // The reading-history entry, above the books.
        TextView history = new TextView(inflater.getContext());
        history.setText(R.string.read_history);
        int pad = Math.round(12 * inflater.getContext().getResources().getDisplayMetrics().density);
        history.setPadding(pad, pad, pad, pad);
        history.setOnClickListener(v -> ReadHistoryFragment.start(requireActivity()));
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(history);
        // Height 0 with weight 1 lets the grid fill whatever height the history entry leaves.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The model is scoped to the activity, so this fragment shares its instance and loaded
        // data with the main screen.
        viewModel = new ViewModelProvider(requireActivity()).get(BookShelfViewModel.class);
        viewModel.getShelfList().observe(getViewLifecycleOwner(), adapter::setData);
        viewModel.getHistoryList().observe(getViewLifecycleOwner(), adapter::setReadHistory);
        viewModel.getShelfAd().observe(getViewLifecycleOwner(), adapter::setAdInfo);
        viewModel.getChapterJump().observe(getViewLifecycleOwner(), params -> {
            // Null jump values, and values that arrive while the fragment is detached, are
            // ignored.
            if (params != null && getActivity() != null) {
                TextViewerActivity.openBookFromFile(getActivity(), params, false);
            }
        });
        // The cache is read only when nothing is loaded, so a recreated view keeps the list the
        // shared model already holds.
        if (viewModel.getShelfList().getValue() == null) {
            viewModel.loadShelfFromCache();
        }
    }

    /** Loads the shelf again from the server. */
    public void refresh() {
        // viewModel stays null until onViewCreated, so a refresh requested before then is ignored.
        if (viewModel != null) {
            viewModel.loadShelf();
        }
    }

    /** The shelf was edited on another screen; result names what changed. */
    public void onShelfChanged(String result) {
        // A null or empty result means nothing changed, and no reload is made.
        if (!TextUtils.isEmpty(result)) {
            refresh();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the first press counts, and only in edit mode. Returning false lets the event go on
        // to normal handling.
        if (adapter == null || !adapter.isEditMode() || event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        Rect rect = new Rect();
        // A press inside the grid's visible area passes through, so books can still be ticked
        // while editing.
        if (list.getGlobalVisibleRect(rect) && rect.contains((int) event.getRawX(), (int) event.getRawY())) {
            return false;
        }
        // A press anywhere else ends edit mode, and the event is consumed so it triggers nothing
        // else.
        adapter.setEditMode(false);
        return true;
    }

    @Override
    public void onItemClick(BookShelfData bookShelfData) {
        // The add cell always leads to the store. A book opens only outside edit mode; in edit
        // mode a tap does nothing here.
        if (bookShelfData != null && bookShelfData.isAddType) {
            onAddClick();
        } else if (bookShelfData != null && !adapter.isEditMode()) {
            viewModel.openBook(bookShelfData, null);
        }
    }

    @Override
    public void onCheckChanged(BookShelfData bookShelfData) {
        if (bookShelfData == null || getActivity() == null) {
            return;
        }
        // The book's name is the only text in the dialog, and cancel just closes it.
        new AlertDialog.Builder(getActivity())
                .setMessage(bookShelfData.Name)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, (dialog, which) -> viewModel.removeBookFromShelf(bookShelfData.BookId, new BindCallback() {
                    @Override
                    public void onSuccess() {
                        // The book leaves the adapter only after the model reports that the server
                        // removed it.
                        adapter.removeBook(bookShelfData);
                    }

                    @Override
                    public void onError(String message) {
                        ToastUtil.show(message);
                    }
                }))
                .show();
    }

    @Override
    public void onItemLongClick(BookShelfData bookShelfData) {
        if (getActivity() != null) {
            ShelfChangeActivity.start(getActivity());
        }
    }

    @Override
    public void onRecomItemClick(ShelfDataWrapper object, int position) {
        // Recommended items lead to the store tab, the same as the add cell.
        onAddClick();
    }

    @Override
    public void onDeleteAd(String delAdUrl) {
        // The removal link runs as an action on the main screen. Under any other activity, or when
        // empty, it is ignored.
        if (!TextUtils.isEmpty(delAdUrl) && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).executeNdAction(delAdUrl);
        }
    }

    /** The add cell leads to the store tab. */
    @Override
    public void onAddClick() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showStoreTab();
        }
    }
}
