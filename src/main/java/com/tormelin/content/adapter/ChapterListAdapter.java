/*
 * The page number must be set through setPageIndex, setInitialPageIndex or setPagination before
 * setChapters, because setChapters derives each row's whole-book index from that page and
 * ChapterViewModel.PAGE_SIZE. reverseOrder flips the rows and stores the flag, so pages loaded
 * later arrive in the same order. Highlight and price state live in currentChapterIndex and
 * buyState, and getView reads both each time a row is drawn.
 */
package com.tormelin.content.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormelin.bookread.viewmodel.ReadChapterViewModel;
import com.tormelin.content.response.ContentResponse;
import com.tormelin.content.viewmodel.ChapterViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import reader.changdu.com.reader.R;

/**
 * One page of a book's chapters. Each row knows its chapter's index in the whole book; the row of
 * the current chapter is highlighted and paid chapters not bought yet show their price.
 */
public class ChapterListAdapter extends BaseAdapter {

    /**
     * Pairs a chapter with its whole-book index, which stays fixed when the rows are reversed.
     */
    public static class ChapterItem {
        public ContentResponse.PandaChapterInfoForBinary chapter;
        /** Index of the chapter in the whole book. */
        public int chapterIndex;

        ChapterItem(ContentResponse.PandaChapterInfoForBinary chapter, int chapterIndex) {
            this.chapter = chapter;
            this.chapterIndex = chapterIndex;
        }
    }

    private final Context context;
    private String bookId;
    private final ArrayList<ChapterItem> items = new ArrayList<>();
    /**
     * Remembered so setChapters reverses each newly loaded page the same way.
     */
    private boolean reversed;
    private boolean dayMode = true;
    /**
     * Starts at -1, which matches no row while the page is at least 1 and the page size is
     * positive, so nothing is highlighted at first.
     */
    private int currentChapterIndex = -1;
    /** 1-based page of the chapters shown. */
    private int pageIndex = 1;
    /**
     * Holds the bought chapter ids; while it is null, every paid chapter shows its price.
     */
    private ReadChapterViewModel.ChapterBuyState buyState;

    public ChapterListAdapter(Context context) {
        this(context, null);
    }

    public ChapterListAdapter(Context context, String bookId) {
        this.context = context;
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    /** Shows the chapters of the current page, keeping the chosen order. */
    public void setChapters(List<ContentResponse.PandaChapterInfoForBinary> chapters) {
        items.clear();
        if (chapters != null) {
            // Page 1 starts at index 0; with a page size of 50, page 3 starts at 100, so its rows
            // get 100, 101 and so on.
            int start = (pageIndex - 1) * ChapterViewModel.PAGE_SIZE;
            for (int i = 0; i < chapters.size(); i++) {
                items.add(new ChapterItem(chapters.get(i), start + i));
            }
            // Reversal comes after the indexes are set, so each row keeps its book index whatever
            // its position.
            if (reversed) {
                Collections.reverse(items);
            }
        }
        notifyDataSetChanged();
    }

    public void reverseOrder() {
        reversed = !reversed;
        // Only the row order flips; chapterIndex values stay, so getChapterIndex and
        // getPositionOfChapter still agree.
        Collections.reverse(items);
        notifyDataSetChanged();
    }

    public void setCurrentChapter(int chapterIndex) {
        // Does not redraw; call refresh or another notifying setter for the highlight to move.
        currentChapterIndex = chapterIndex;
    }

    public void setCurrentChapterIndex(int chapterIndex) {
        setCurrentChapter(chapterIndex);
    }

    public int getChapterIndex(int position) {
        // position is a row in the current order; an out-of-range value throws from the ArrayList.
        return items.get(position).chapterIndex;
    }

    /** The row of the chapter, or -1 when it is not on this page. */
    public int getPositionOfChapter(int chapterIndex) {
        // Linear search over this page only.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).chapterIndex == chapterIndex) {
                return i;
            }
        }
        return -1;
    }

    public void setPageIndex(int pageIndex) {
        // Values below 1, such as 0 or -2, become 1, so the start index in setChapters is never
        // negative.
        this.pageIndex = Math.max(pageIndex, 1);
    }

    /** The page shown first, before any page was loaded. */
    public void setInitialPageIndex(int pageIndex) {
        // Ignored once rows are shown, so it cannot shift the indexes of a page already listed.
        if (items.isEmpty()) {
            setPageIndex(pageIndex);
        }
    }

    public void setPagination(ContentResponse.Pagination pagination) {
        // A null pagination keeps the current page.
        if (pagination != null) {
            setPageIndex(pagination.pageIndex);
        }
    }

    public void setBuyState(ReadChapterViewModel.ChapterBuyState buyState) {
        this.buyState = buyState;
        notifyDataSetChanged();
    }

    public void updateBuyState(ReadChapterViewModel.ChapterBuyState buyState) {
        setBuyState(buyState);
    }

    public void setDayMode(boolean dayMode) {
        this.dayMode = dayMode;
        notifyDataSetChanged();
    }

    /** Empties the list while the chapters of bookId load. */
    public void showLoading(String bookId) {
        this.bookId = bookId;
        // Rows of the previous book vanish at once; reversed, currentChapterIndex and pageIndex
        // stay as they were.
        items.clear();
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void release() {
        items.clear();
        // Dropping the buy state means every paid chapter shows its price again if rows are set
        // later.
        buyState = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The whole-book index doubles as the row id.
        return items.get(position).chapterIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; colour and price visibility are reset below, so nothing of its
        // old chapter stays visible.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_content_chapter, parent, false);
        ChapterItem item = items.get(position);
        TextView name = view.findViewById(R.id.chapter_name);
        TextView price = view.findViewById(R.id.chapter_price);
        name.setText(item.chapter.name);
        boolean current = item.chapterIndex == currentChapterIndex;
        // The current chapter takes the main colour in both modes; other rows follow day or night.
        int textColor = current ? R.color.main_color : dayMode ? R.color.uniform_text_1 : R.color.night_text_color;
        name.setTextColor(context.getResources().getColor(textColor));
        boolean bought = buyState != null && buyState.boughtChapterIds.contains(item.chapter.id);
        // With buy state null or lacking the id, a chapter that is not free shows its coin price.
        boolean showPrice = !item.chapter.isFree() && !bought;
        price.setVisibility(showPrice ? View.VISIBLE : View.GONE);
        if (showPrice) {
            price.setText(context.getString(R.string.content_price, item.chapter.coin));
        }
        return view;
    }
}
