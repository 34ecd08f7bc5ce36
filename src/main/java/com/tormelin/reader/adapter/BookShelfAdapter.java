/*
 * Binds the bookshelf list: book tiles, summary rows, recommendation banners, spacers and native
 * ads, with each row's layout chosen by the wrapper's clientType. Callers hand in an ad-free list
 * through setData or setReadHistory. The adapter keeps a copy of it in dataList and attaches
 * matching read records by book id. It then inserts pending ad wrappers in front of anchor books
 * that buildAdQueue picks from adInfo, and passes the result to setItems, which also pushes it to
 * ShelfManager. Clicks on tagged views are routed by view id to one ShelfItemClickListener.
 */
package com.tormelin.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.ActivityResolver;
import com.tormelin.advertise.AdvertiseManager;
import com.tormelin.advertise.app.AdmobAdConverter;
import com.tormelin.analytics.AdAnalytics;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.beandata.shelf.BookShelfData;
import com.tormelin.beandata.shelf.RecomsData;
import com.tormelin.beandata.shelf.ShelfAdInfo;
import com.tormelin.beandata.shelf.ShelfDataWrapper;
import com.tormelin.bookread.text.advertise.ChangduNormalAdvertiseAdapter;
import com.tormelin.commonlib.adapter.BaseAdapter;
import com.tormelin.commonlib.adapter.BaseHolder;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.db.entry.BookRecord;
import com.tormelin.commonlib.ndaction.action.ActionUrl;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.commonlib.view.ViewBackgroundUtil;
import com.tormelin.reader.R;
import com.tormelin.reader.shelf.ShelfManager;
import com.tormelin.reader.view.ItemClickListener;
import com.tormelin.reader.view.StoreBookCoverView;
import com.tormelin.reader.view.TextBannerView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

/**
 * The adapter holds two lists: items is what is displayed, with ads inserted, and dataList is the
 * same content without the pending ads, used as the base each time the ad layout is rebuilt.
 */
public class BookShelfAdapter extends BaseAdapter<ShelfDataWrapper> {
    /**
     * Layouts are listed in the same order as the ItemViewType values 0 to 4: book, summary,
     * recommend, spacer, ad.
     */
    private static int[] LAYOUT_IDS = {R.layout.item_book_shelf, R.layout.item_book_summary_shelf, R.layout.item_book_recommend_shelf, R.layout.item_book_shelf_spacer, R.layout.admob_ad_shelf};

    /**
     * Ad configuration, which may be null. When it is null, buildAdQueue returns an empty queue,
     * so no pending ad is placed.
     */
    private ShelfAdInfo adInfo;

    /**
     * Key under which each clickable book view stores its BookShelfData, so handleClick and
     * handleLongClick can recover the book from the clicked view.
     */
    private static int TAG_KEY = 1789384778;

    private boolean editMode;

    private ArrayList<BookRecord> readHistoryList = new ArrayList<>();
    /**
     * Ad-free copy of the last list given to setData. It is never given ad rows, so it can be
     * rebuilt from at any time.
     */
    public List<ShelfDataWrapper> dataList = new ArrayList<>();;
    /**
     * Loaded ad wrappers waiting to be placed. insertAds assigns them to anchors in this order,
     * and clearPendingAds destroys their views.
     */
    public List<ShelfDataWrapper> pendingAdList = new ArrayList<>();

    /**
     * Indexed by BookShelfData.Type. Entries 0 and 1 hold no drawable, so only types 2 and 3 get
     * an icon, and any type of 4 or more falls outside the array and shows none.
     */
    private int[] typeIcons = new int[]{0, 0,R.drawable.bk_bookshelf_icon_audio, R.drawable.bk_bookshelf_icon_book_sell, };
    // 不大于该值的书籍类型不显示类型图标
    private int lowestIconType = 1;

    /**
     * Shared by every bound row; the row's book is read from the view tag rather than captured
     * here.
     */
    private View.OnLongClickListener itemLongClickListener = this::handleLongClick;
    private View.OnClickListener itemClickListener = this::handleClick;

    private Context context;


    public BookShelfAdapter() {
        super((List<ShelfDataWrapper>) null, LAYOUT_IDS);
    }

    public BookShelfAdapter(Context context) {
        super((List<ShelfDataWrapper>) null, LAYOUT_IDS);
        this.context = context;
    }

    /**
     * Picks the bind routine from the row's clientType through getItemViewType. Book and summary
     * rows receive only the inner BookShelfData, while the other routines need the whole wrapper.
     */
    @Override
    protected void bindView(BaseHolder holder, ShelfDataWrapper object, int position) {
        int type = getItemViewType(position);

        switch (type) {
            case ItemViewType.TYPE_AD:
                bindAdHolder(holder, object, position);
                break;
            case ItemViewType.TYPE_SPACER:
                bindSpacerHolder(holder, object, position);
                break;
            case ItemViewType.TYPE_RECOMMEND:
                bindRecommendHolder(holder, object, position);
                break;
            case ItemViewType.TYPE_BOOK_SUMMARY:
                bindBookSummaryHolder(holder, object.bookShelfData, position);
                break;
            case ItemViewType.TYPE_BOOK:
                bindBookHolder(holder, object.bookShelfData, position);
                break;
        }
    }

    // 移除书籍
    public void removeBook(BookShelfData bookShelfData) {
        // Matches by reference, not equality, so only the exact object bound to a row is found.
        // The found index is the adapter position passed to notifyItemRemoved.
        ShelfDataWrapper removeWrapper = null;
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            ShelfDataWrapper wrapper = items.get(i);
            if (wrapper.bookShelfData == bookShelfData) {
                removeWrapper = wrapper;
                index = i;
                break;
            }
        }
        if (removeWrapper != null) {
            // The wrapper is dropped from both lists so that a later ad rebuild from dataList does
            // not bring the book back.
            items.remove(removeWrapper);
            dataList.remove(removeWrapper);
            notifyItemRemoved(index);
        }

        // Runs even when nothing matched, so ShelfManager is resynced with the current items
        // either way.
        ShelfManager.getInstance().updateShelf(items);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Full rebind, because edit mode changes the check mark and the visibility of the add tile
        // on every book row.
        notifyDataSetChanged();
    }

    private void bindAdHolder(BaseHolder holder, ShelfDataWrapper object, int position) {
        // The native ad is rendered only when the wrapper carries a loaded result. Any exception
        // while showing it is logged, so a failing ad does not break the rest of the bind.
        if (object != null && object.advertiseViewResult != null) {
            try {
                Bundle arg = new Bundle();
                arg.putBoolean("ADVERTISE_PORTRAIT", true);
                arg.putBoolean("KEY_NATIVE_RESUME", true);
                ChangduNormalAdvertiseAdapter adapter = new ChangduNormalAdvertiseAdapter(ActivityResolver.getActivity(holder.getItemView()), adInfo.shelfAdInfoAdPositionId,"bookshelfNativeAdShow");
                object.advertiseViewResult.show((ViewGroup) holder.getView(R.id.advertisement_container), arg, adapter);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        // The close button and the exposure reports depend only on adInfo, so they run even when
        // no ad view was shown above.
        if (adInfo != null) {
            holder.setOnClickListener(R.id.concealBtn, itemClickListener);
            holder.setVisibility(R.id.concealBtn, adInfo.isShowDelAd ? View.VISIBLE : View.GONE);

            // If the delete URL parses and carries a TrackPosition parameter, an exposure with an
            // empty list is reported for that position on each bind of this row.
            if (!TextUtils.isEmpty(adInfo.delAdUrl)) {
                ActionUrl action = ActionUrl.parse(adInfo.delAdUrl);
                if (null != action) {
                    String trackPosition = action.getParameter("TrackPosition");
                    if (!FormatUtil.isEmpty(trackPosition)) {
                        AnalyticsReporter.reportExposureJson(trackPosition, new ArrayList<>());
                    }
                }
            }

            AdAnalytics.reportAdPositionExposure(ActivityResolver.getActivity(holder.getItemView()), adInfo.shelfAdInfoAdPositionId);
        }
    }

    private void bindSpacerHolder(BaseHolder holder, ShelfDataWrapper object, int position) {
        View addView = holder.getView(R.id.add);
        // Rebinding resets the add tile to a light gray rounded rectangle with a 5dp radius, the
        // same one onCreateViewHolder sets.
        ViewBackgroundUtil.setBackground(addView,
                DrawableUtils.getRoundRectDrawable(addView.getContext(), Color.parseColor("#f1f1f1"), DensityUtils.dpToPx(5f)));
    }

    /**
     * Each listed id that exists in the holder gets the shared click listener and the book as a
     * tag under TAG_KEY. Missing ids are skipped.
     */
    private void bindClickListeners(int pos, BaseHolder holder, BookShelfData object, int... id) {
        for (int i : id) {
            View view = holder.getView(i);
            if (view != null) {
                view.setOnClickListener(itemClickListener);
                view.setTag(TAG_KEY, object);
            }
        }
    }

    private ShelfItemClickListener shelfClickListener;

    public void setShelfClickListener(ShelfItemClickListener shelfClickListener) {
        this.shelfClickListener = shelfClickListener;
    }

    private void bindBookHolder(BaseHolder holder, BookShelfData object, int position) {
        bindClickListeners(position, holder, object, R.id.hook, R.id.iv_book_shelf, R.id.container);
        // Only the cover container handles long presses; the handler reads the book from the tag
        // set just above.
        holder.getView(R.id.container).setOnLongClickListener(itemLongClickListener);

        ImageView icon = (ImageView) holder.getView(R.id.icon);
        TextView newChapterNum = (TextView) holder.getView(R.id.new_chapter_num);
        // The red badge shows the new-chapter count only when it is positive; zero or a negative
        // value hides it.
        if (object.NewChapterNum > 0) {
            newChapterNum.setVisibility(View.VISIBLE);
            newChapterNum.setText(String.valueOf(object.NewChapterNum));
        } else {
            newChapterNum.setVisibility(View.GONE);
        }

        // The icon is shown only when lowestIconType < Type < typeIcons.length, which means Type 2
        // or 3. For example, Type 1 hides it and Type 3 shows the drawable at index 3.
        if (typeIcons.length > object.Type && object.Type > lowestIconType) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(typeIcons[object.Type]);
        } else {
            icon.setVisibility(View.GONE);
        }

        if (object.Type > lowestIconType && typeIcons.length > object.Type) {
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }

        // An add-type entry is the placeholder tile. It uses a fixed cover and hides its status
        // line, and it turns INVISIBLE in edit mode, so it keeps its grid slot without being
        // tappable.
        if (object.isAddType) {
            StoreBookCoverView bookView = (StoreBookCoverView) holder.getView(R.id.container);
            bookView.setCoverResource(R.drawable.vector_bookshelf_books);
            holder.getView(R.id.txt_book_updatre_status).setVisibility(View.INVISIBLE);
            if (editMode) {
                holder.getItemView().setVisibility(View.INVISIBLE);
            } else {
                holder.getItemView().setVisibility(View.VISIBLE);
            }
        } else {
            // A real book resets the visibility that a recycled add tile may have changed, then
            // loads its cover and corner mark.
            holder.getView(R.id.txt_book_updatre_status).setVisibility(View.VISIBLE);
            holder.getItemView().setVisibility(View.VISIBLE);
            StoreBookCoverView bookView = (StoreBookCoverView) holder.getView(R.id.container);
            bookView.setCoverUrl(object.Cover);
            bookView.setCornerMark(object.cornerMark);
        }

        holder.setText(R.id.item_book_name, object.Name);
        // The check mark appears only in edit mode, and only for books that isCheckable accepts.
        if (editMode && isCheckable(object)) {
            holder.getView(R.id.hook).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.hook).setVisibility(View.GONE);
        }

        // Books with a type icon use the server's readNumText. The others get a progress text
        // built on the client, which appendReadProgress also stores in readNumClient.
        if (typeIcons.length > object.Type && object.Type > lowestIconType) {
            holder.setText(R.id.txt_book_updatre_status, object.readNumText);
        } else {
            StringBuffer status = new StringBuffer();
            appendReadProgress(status, object);
            holder.setText(R.id.txt_book_updatre_status, status.toString());
        }
    }

    /**
     * The summary line is chapter info, then " | ", the full-text label, the latest chapter name
     * (cut to 15 characters plus an ellipsis), then " | " and the author. For example, a
     * 20-character chapter name shows its first 15 characters followed by "…".
     */
    private void bindBookSummaryHolder(BaseHolder holder, BookShelfData object, int position) {
        StringBuffer stringBuffer = new StringBuffer();
        appendChapterInfo(stringBuffer, object);
        stringBuffer.append(" | ");
        stringBuffer.append(object.bookFullText);
        if (!TextUtils.isEmpty(object.updateChapterName)) {
            if (object.updateChapterName.length() > 15) {
                stringBuffer.append(" ");
                stringBuffer.append(object.updateChapterName.substring(0, 15));
                stringBuffer.append("\u2026");
            } else {
                stringBuffer.append(" ");
                stringBuffer.append(object.updateChapterName);
            }
        }
        stringBuffer.append(" | ").append(object.authorName);

        holder.setText(R.id.item_book_name, object.Name);
        holder.setText(R.id.item_book_summary, stringBuffer.toString());
        holder.setImageUrl(R.id.container, object.Cover);

        holder.setOnClickListener(R.id.bookshelf_buytype_book_layout, itemClickListener);
        // The tag is set on the same view that received the click listener, so the
        // bookshelf_buytype_book_layout branch of handleClick can read the book.
        View extendReceiptBtn = holder.getItemView().findViewById(R.id.bookshelf_buytype_book_layout);
        extendReceiptBtn.setTag(TAG_KEY, object);
    }

    /**
     * readHistory is typed as Object, so it is used only when it is a BookRecord.
     */
    private void appendChapterInfo(StringBuffer stringBuffer, BookShelfData book) {
        Object history = book.readHistory;
        BookRecord bookRecord = history instanceof BookRecord ? (BookRecord) history : null;
        // 剩余章节数
        int updateCount = book.totalChapterNum - book.Index - 1;
        // 未阅读过
        if (book.Index == 0 && history == null) {
            // This branch is for a book never opened: Index is 0 and there is no history. It shows
            // totalChapterNum - Index - 1 beside the new-chapter label. For example, 20 chapters
            // gives "19 ".
            stringBuffer.append(updateCount);
            stringBuffer.append(" ");
            stringBuffer.append(ResourceUtil.getString(R.string.shelf_new_chapter));
        } else if (updateCount > 0) {
            stringBuffer.append(ResourceUtil.getFormatString(R.string.bookshelf_book_summary_chapter, updateCount));
        } else {
            // When nothing remains, a finished record shows the read-end text. Otherwise the count
            // text is used with a minimum of 1 when updateCount is 0, while a negative count is
            // passed unchanged.
            if (bookRecord != null && bookRecord.readEnd) {
                // 阅读结束
                stringBuffer.append(ResourceUtil.getString(R.string.bookshelf_book_summary_read_end));
            } else {
                stringBuffer.append(ResourceUtil.getFormatString(R.string.bookshelf_book_summary_chapter, updateCount == 0 ? 1 : updateCount));
            }
        }
    }

    /**
     * The remaining count is totalChapterNum - Index - 1. For example, 20 chapters at Index 5
     * gives 14 remaining, and at Index 19 gives 0, which shows the read-end text.
     */
    private void appendReadProgress(StringBuffer stringBuffer, BookShelfData book) {
        Object history = book.readHistory;
        BookRecord bookRecord = history instanceof BookRecord ? (BookRecord) history : null;
        // A book counts as started when its index is past 0 or any read record is attached.
        // Otherwise only the new-chapter label is shown.
        if (book.Index > 0 || bookRecord != null) {
            // 剩余章节数
            int updateCount = book.totalChapterNum - book.Index - 1;
            if (updateCount > 0) {
                stringBuffer.append(ResourceUtil.getFormatString(R.string.bookshelf_book_summary_chapter, updateCount));
            } else {
                // 阅读结束
                stringBuffer.append(ResourceUtil.getString(R.string.bookshelf_book_summary_read_end));
            }
        } else {
            stringBuffer.append(ResourceUtil.getString(R.string.shelf_new_chapter));
        }

        // The text is written back onto the book so other code can reuse it. Because the buffer is
        // passed in, anything appended to it before this call is included as well.
        book.readNumClient = stringBuffer.toString();
    }


    /**
     * Backgrounds that never change per item are applied once here, when a holder is created,
     * rather than on every bind.
     */
    @Override
    public BaseHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        BaseHolder baseHolder = super.onCreateViewHolder(viewGroup, viewType);
        if (baseHolder != null) {
            View view = baseHolder.getView(R.id.bookshelf_buytype_book_layout);
            if (view != null) {
                ViewCompat.setBackground(view,
                        DrawableUtils.getRoundRectDrawable(viewGroup.getContext(), Color.parseColor("#f1f1f1"), DensityUtils.dpToPx(2f)));
            }

            View addView = baseHolder.getView(R.id.add);
            if (addView != null) {
                ViewBackgroundUtil.setBackground(addView,
                        DrawableUtils.getRoundRectDrawable(addView.getContext(), Color.parseColor("#f1f1f1"), DensityUtils.dpToPx(5f)));
                // The add tile's click listener is set only here. bindSpacerHolder just redraws
                // its background.
                addView.setOnClickListener(itemClickListener);
            }
        }
        return baseHolder;
    }

    /**
     * True when ads start at a position but do not repeat, meaning everyNum is 0.
     */
    private boolean hasSingleAdPosition() {
        return adInfo != null && adInfo.positionIndex > 0 && adInfo.everyNum == 0;
    }

    // 计算广告插入位置
    public Queue<ShelfDataWrapper> getAdQueue() {
        return buildAdQueue(dataList);
    }
    /**
     * Takes only entries with clientType 0 (book rows) and returns, in list order, the books an ad
     * should go in front of. Each chosen book gets lastShowAd set to true. The same book can
     * appear in the queue several times.
     */
    public Queue<ShelfDataWrapper> buildAdQueue(List<ShelfDataWrapper> datas) {
        Queue<ShelfDataWrapper> adList = new ArrayDeque<>();
        if (adInfo != null) {
            List<ShelfDataWrapper> bookList = new ArrayList<>();

            for (ShelfDataWrapper it : datas) {
                if (it.clientType == 0) {
                    bookList.add(it);
                }
            }

            int size = bookList.size();

            // With fewer books than positionIndex, a single anchor is used: the last book. For
            // example, 2 books and positionIndex 3 gives book index 1. An empty list gives no
            // anchor.
            if (size < adInfo.positionIndex) {
                if (size > 0) {
                    // 书籍不够的后面给一个广告
                    try {
                        ShelfDataWrapper book = bookList.get(size - 1);
                        book.lastShowAd = true;
                        adList.add(book);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            } else {
                for (int i = 0; i < size; i++) {
                    // 第一次
                    if(adInfo.positionIndex - 1 == i){
                        // The first anchor is book index positionIndex - 1.
                        ShelfDataWrapper book = bookList.get(i);
                        book.lastShowAd = true;
                        adList.add(book);
                    }else
                    if (i >= adInfo.positionIndex && adInfo.everyNum > 0) {
                        // After the first anchor, every everyNum-th book is used. For example,
                        // positionIndex 3 and everyNum 4 over 12 books give indexes 2, 6 and 10.
                        if ((i - (adInfo.positionIndex - 1)) % adInfo.everyNum == 0) {
                            ShelfDataWrapper book = bookList.get(i);
                            book.lastShowAd = true;
                            adList.add(book);
                        }
                    }
                }
            }

            // 只有一个广告点位的情况
            if (hasSingleAdPosition()){
                // In single-position mode the queue is filled to ten entries that all point at one
                // book, so up to ten pending ads can stack in front of it. If the loop found
                // nothing, the book at index positionIndex is used.
                if(adList.isEmpty()){
                    if(size >= adInfo.positionIndex){
                        ShelfDataWrapper shelfData = bookList.get(adInfo.positionIndex);
                        for (int i = 0; i < 10; i++) {
                            shelfData.lastShowAd = true;
                            adList.add(shelfData);
                        }
                    }
                } else {
                    // The loop already queued one anchor, so nine more copies of it bring the
                    // total to ten.
                    ShelfDataWrapper shelfData = adList.peek();
                    for (int i = 0; i < 9; i++) {
                        shelfData.lastShowAd = true;
                        adList.add(shelfData);
                    }
                }
            }
        }
        // 最大广告数
        if (adInfo != null && adInfo.maxNum > 0 && adList.size() > adInfo.maxNum) {
            // When maxNum is positive, only the first maxNum queue entries are kept. Each dropped
            // entry has lastShowAd set to false. For example, maxNum 2 with anchors 2, 6 and 10
            // keeps 2 and 6.
            int index = 0;
            Iterator<ShelfDataWrapper> iterator = adList.iterator();
            try {
                while (iterator.hasNext()){
                    index++;
                    ShelfDataWrapper shelfData = iterator.next();
                    if (index > adInfo.maxNum) {
                        shelfData.lastShowAd = false;
                        iterator.remove();
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        return adList;
    }

    /**
     * Only Type 2 books are excluded from selection in edit mode.
     */
    public boolean isCheckable(BookShelfData data) {
        return data.Type != 2;
    }

    /**
     * Each new item list is also pushed to ShelfManager, so the manager's view of the shelf
     * follows what is displayed.
     */
    @Override
    public void setItems(List<ShelfDataWrapper> datas) {
        super.setItems(datas);
        ShelfManager.getInstance().updateShelf(datas);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
    }

    @Override
    public void initItemView(View view, int viewType) {
        // The setup here runs once per created view. Book views get the checkbox selector, a badge
        // background rounded on two corners, and a cover sized to one of three columns.
        if (viewType == ItemViewType.TYPE_BOOK) {
            View hookView = view.findViewById(R.id.hook);
            if (hookView != null) {
                ViewBackgroundUtil.setBackground(hookView, DrawableUtils.getCheckedSelector(ResourceUtil.getDrawable(R.drawable.checkbox_default_dark), ResourceUtil.getDrawable(R.drawable.checkbox_checked_dark)));
            }

            View textView = view.findViewById(R.id.new_chapter_num);
            if (textView != null) {
                float r = DensityUtils.dpToPx(3f);
                ViewBackgroundUtil.setBackground(textView, DrawableUtils.getCornerDrawable(view.getContext(), ResourceUtil.getColor(R.color.text_ff5a46), new float[]{r, r, 0f, 0f, r, r, 0f, 0f}));
            }

            // 动态修改封面尺寸
            View item_img = view.findViewById(R.id.container);
            if (item_img != null) {
                // Four 16dp gaps are taken from the screen width for three columns. For example,
                // on a 1080px screen where 16dp is 48px, the column is (1080 - 192) / 3 = 296px
                // wide.
                int totalMargin = DensityUtils.dpToPx(16f) * 4;
                int screenWidth = view.getContext().getResources().getDisplayMetrics().widthPixels;
                int columnWidth = (screenWidth - totalMargin) / 3;
                float widthPercent = 1.3344594f;
                // The cover height is the column width times the fixed ratio, truncated to whole
                // pixels.
                item_img.getLayoutParams().height = (int) (widthPercent * columnWidth);
                item_img.getLayoutParams().width = columnWidth;
            }
        }

        if (viewType == ItemViewType.TYPE_AD) {
            // 动态修改广告尺寸
            View adParent = view.findViewById(R.id.advertisement_container);
            // An ad cell uses the same three-column width as a book cover, so it lines up in the
            // grid. Its height is left as the layout sets it.
            if (adParent != null) {
                int totalMargin = DensityUtils.dpToPx(16f) * 4;
                int screenWidth = view.getContext().getResources().getDisplayMetrics().widthPixels;
                int columnWidth = (screenWidth - totalMargin) / 3;
                adParent.getLayoutParams().width = columnWidth;
            }
        }
    }

    /**
     * These values are the clientType values that getItemViewType returns, so they must match the
     * entries in LAYOUT_IDS.
     */
    public static class ItemViewType {
        public static final int TYPE_BOOK = 0;
        public static final int TYPE_BOOK_SUMMARY = 1;
        public static final int TYPE_RECOMMEND = 2;
        public static final int TYPE_SPACER = 3;
        public static final int TYPE_AD = 4;
    }

    /**
     * The ad is queued, then the whole displayed list is rebuilt from a copy of the ad-free
     * dataList, so every pending ad, including earlier ones, is placed again.
     */
    public void addPendingAd(ShelfDataWrapper shelfData) {
        pendingAdList.add(shelfData);
        this.setItems(insertAds(new ArrayList<>(getDataList())));
    }

    /**
     * Only the recommendation titles go to the banner. A tap hands the listener the whole wrapper
     * and the index of the tapped title.
     */
    private void bindRecommendHolder(BaseHolder holder, ShelfDataWrapper object, int position) {
        TextBannerView tbv_view = (TextBannerView) holder.getView(R.id.tbv_view);
        ArrayList<String> list = new ArrayList<>();
        for (RecomsData data : object.Recoms) {
            list.add(data.Title);
        }
        tbv_view.setDatas(list);
        tbv_view.setItemOnClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(String s, int position) {
                if (shelfClickListener != null) {
                    shelfClickListener.onRecomItemClick(object, position);
                }
            }
        });
    }

    /**广告插入到书籍排序的相应位置**/
    private List<ShelfDataWrapper> insertAds(List<ShelfDataWrapper> datas){
        // The datas list is changed in place. Each pending ad, in order, takes the next anchor
        // from the queue and is inserted at that anchor's current index, which pushes the anchor
        // one place down. When the queue runs out, the remaining pending ads are not placed.
        if(!pendingAdList.isEmpty()){
            // 动态计算广告列表
            Queue<ShelfDataWrapper> adQueue = buildAdQueue(datas);
            int adIndex = 0;
            for (int i = 0; i < pendingAdList.size(); i++) {
                ShelfDataWrapper shelfData = adQueue.poll();
                if (shelfData != null) {
                    // indexOf looks up the anchor in the list as it has already been changed, so
                    // earlier insertions do not throw the position off. A repeated anchor gets
                    // later ads placed in front of the earlier ones.
                    int index = datas.indexOf(shelfData);
                    ShelfDataWrapper ad = pendingAdList.get(adIndex++);
                    datas.add(index, ad);
                }
            }
        }
        return datas;
    }

    /**
     * The records are kept, so later setData calls can attach them again. Matching uses BookId
     * without regard to case, and a book with no id is skipped.
     */
    public void setReadHistory(List<BookRecord> readHistoryData) {
        readHistoryList.clear();
        readHistoryList.addAll(readHistoryData);

        List<ShelfDataWrapper> dataList = getDataList();
        if (dataList != null && !dataList.isEmpty()) {
            if (readHistoryData != null) {
                for (BookRecord bookRecord : readHistoryData) {
                    for (ShelfDataWrapper shelfData : dataList) {
                        if (shelfData.bookShelfData != null && !TextUtils.isEmpty(shelfData.bookShelfData.BookId) && shelfData.bookShelfData.BookId.equalsIgnoreCase(bookRecord.bookId)) {
                            shelfData.bookShelfData.readHistory = bookRecord;
                        }
                    }
                }
            }
        }

        // The list is rebuilt from a copy of dataList, so the inserted ads never reach dataList.
        this.setItems(insertAds(new ArrayList<>(dataList)));
    }

    /**
     * Setting null also removes every pending ad: their views are destroyed and the list is
     * rebuilt from a fresh copy with no ads.
     */
    public void setAdInfo(ShelfAdInfo info) {
        this.adInfo = info;

        if (adInfo != null && adInfo.admobAdList != null && !adInfo.admobAdList.isEmpty()) {
            // 使用第一个广告位的Topon场景ID
            toponSceneId = adInfo.admobAdList.get(0).toponsceneid;
        }

        if(info == null && !pendingAdList.isEmpty()){
            clearPendingAds();
            setData(new ArrayList<>(getDataList()));
        }
    }

    public interface ShelfItemClickListener {
        public void onItemClick(BookShelfData bookShelfData);

        public void onCheckChanged(BookShelfData bookShelfData);

        public void onItemLongClick(BookShelfData bookShelfData);

        void onRecomItemClick(ShelfDataWrapper object, int position);

        void onDeleteAd(String delAdUrl);

        void onAddClick();
    }

    /**
     * dataList receives its own copy before ads are inserted. The datas list passed in is then
     * changed by insertAds and becomes the displayed list.
     */
    public void setData(List<ShelfDataWrapper> datas) {
        dataList.clear();
        dataList.addAll(datas);
        // Read records stored by setReadHistory are attached again here, so new data keeps each
        // book's history.
        if (datas != null && !datas.isEmpty() && readHistoryList != null) {
            List<ShelfDataWrapper> dataList = datas;
            for (BookRecord bookRecord : readHistoryList) {
                for (ShelfDataWrapper shelfData : dataList) {
                    if (shelfData.bookShelfData != null && !TextUtils.isEmpty(shelfData.bookShelfData.BookId) && shelfData.bookShelfData.BookId.equalsIgnoreCase(bookRecord.bookId)) {
                        shelfData.bookShelfData.readHistory = bookRecord;
                    }
                }
            }
        }

        setItems(insertAds(datas));
    }

    /**
     * Returns true, which consumes the press, only when a listener is present.
     */
    private boolean handleLongClick(View v) {
        if (shelfClickListener != null) {
            BookShelfData bookShelfData = (BookShelfData) v.getTag(TAG_KEY);
            shelfClickListener.onItemLongClick(bookShelfData);
            return true;
        }
        return false;
    }

    /**
     * The action is chosen by the clicked view's id. Book actions read the BookShelfData tagged by
     * bindClickListeners or bindBookSummaryHolder.
     */
    private void handleClick(View v) {
        switch (v.getId()) {
            case R.id.container:
            case R.id.iv_book_shelf: {
                if (shelfClickListener != null) {
                    BookShelfData bookShelfData = (BookShelfData) v.getTag(TAG_KEY);
                    shelfClickListener.onItemClick(bookShelfData);
                }
                break;
            }
            case R.id.bookshelf_buytype_book_layout: {
                BookShelfData bookShelfData = (BookShelfData) v.getTag(TAG_KEY);
                shelfClickListener.onItemClick(bookShelfData);
                break;
            }
            case R.id.hook:
                if (shelfClickListener != null) {
                    BookShelfData bookShelfData = (BookShelfData) v.getTag(TAG_KEY);
                    shelfClickListener.onCheckChanged(bookShelfData);
                }
                break;
            case R.id.add:
                if (shelfClickListener != null) {
                    shelfClickListener.onAddClick();
                }
                break;
            // The close button passes on adInfo's delete URL only when adInfo is present.
            case R.id.concealBtn:
                if (shelfClickListener != null) {
                    if(adInfo != null){
                        shelfClickListener.onDeleteAd(adInfo.delAdUrl);
                    }

                }
                break;
        }
    }

    /**
     * Each pending ad's view is destroyed before the list is emptied. The displayed items are not
     * rebuilt here.
     */
    public void clearPendingAds() {
        for (ShelfDataWrapper shelfData : pendingAdList) {
            AdvertiseManager.destroyAdView(shelfData.advertiseViewResult);
        }
        pendingAdList.clear();
    }

    /**
     * Returns an empty list when there is no adInfo; otherwise it returns the configured ad units
     * converted through AdmobAdConverter.
     */
    public List<AdvertiseManager.AdUnitInfo> getAdmobAds() {
        List<AdvertiseManager.AdUnitInfo> list = new ArrayList<>();

        if (adInfo != null) {
            list.addAll(AdmobAdConverter.toAdUnits(adInfo.admobAdList));
        }
        return list;
    }

    /**
     * Returns the live displayed list, ads included, not a copy.
     */
    public List<ShelfDataWrapper> getItems() {
        return items;
    }

    public int getAdPositionId() {
        return adInfo == null ? 0 : adInfo.shelfAdInfoAdPositionId;
    }

    /**
     * Returns the live ad-free list, not a copy.
     */
    public List<ShelfDataWrapper> getDataList() {
        return dataList;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * The view type is the clientType of the item at that position. The base class decides only
     * when items is null.
     */
    @Override
    public int getItemViewType(int position) {
        if (items != null) {
            return items.get(position).clientType;
        }

        return super.getItemViewType(position);
    }

    /**
     * Taken from the first entry of adInfo's ad list whenever setAdInfo receives a non-empty list.
     */
    private String toponSceneId;

}
