/*
 * Builds the bottom popup offered when the user leaves the reader, with recommended books, a
 * points panel and a book panel. The constructor first binds placeholder data: two empty books,
 * plus two empty rewards when pushResponse.hasRewardList is set, all carrying the push response's
 * showType, so the layout appears before any network data. It then requests response 400262 for
 * the book with caching on, keyed by the MD5 of the request URL. A success that has isShow set
 * rebinds everything through bindResponse, which sets the header, background and book list and
 * forwards the data to ExitReadingPointsPart and ExitReadingBookPart. User actions go out through
 * ExitListener, and onDismissed calls cancelAll on the window's HTTP helper.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.analytics.ExposureTracker;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.read.Response_400262;
import com.tormelin.beandata.read.Response_500431;
import com.tormelin.bookread.R;
import com.tormelin.bookread.lib.util.BookPathUtil;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.readfile.SimpleHGapItemDecorator;
import com.tormelin.common.ViewHelper;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.DownUpPopupWindow;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.commonlib.storage.StorageUtil;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.commonlib.view.PriceSpanUtils;
import com.tormelin.commonlib.view.ViewBackgroundUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.net.Md5Util;
import com.tormelin.reader.utils.ImageTagUtil;
import com.tormelin.reader.view.ConnerMarkView;
import com.xiaofeng.flowlayoutmanager.Alignment;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import java.util.ArrayList;
import java.util.List;

import imageloader.ImageLoader;
import request.RequestBuilder;

public class ExitReadingPopupWindow extends DownUpPopupWindow<ExitReadingPopupWindow.PopupViews> {

    /**
     * Holds the data last passed to bindResponse: first the placeholder, then the server response.
     */
    private Response_400262 response;

    private boolean initialized = false;

    /**
     * There is one helper per window, so onDismissed cancels only this window's requests.
     */
    HttpHelper httpHelper = HttpHelper.Companion.create();

    public ExitReadingPopupWindow(BaseActivity at, String bookId, Response_500431.ReturnPush pushResponse, ExitListener listener) {
        super(at);

        // Both parts look up their stubs inside views.contentView. They must therefore exist
        // before bindResponse runs below, because it calls their bindData.
        PopupViews views = getViewHolder();

        pointsPart = new ExitReadingPointsPart(views.contentView, listener);
        bookPart = new ExitReadingBookPart(views.contentView, listener);

        // 点击推荐图书
        views.booksAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set on the cover by BooksAdapter.onBindViewHolder. A null tag makes
                // the click do nothing.
                Response_400262.Response_400262_BookInfo data = (Response_400262.Response_400262_BookInfo) v.getTag(R.id.style_click_wrap_data);
                if (data != null) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).executeNdAction(data.bookDetailsHref);
                    }
                    if (listener != null) {
                        listener.onBookClick(data);
                    }
                }
            }
        });

        // Both close buttons share this handler, and showType decides which of the two is visible.
        View.OnClickListener closeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        };

        // 关闭弹窗
        views.close.setOnClickListener(closeClick);
        views.close2.setOnClickListener(closeClick);

        views.books.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Exposure is reported only when a scroll settles, not on every scrolled frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ExposureTracker.trackExposure(recyclerView, String.valueOf(50010500L));
                }
            }
        });

        RequestBuilder builder = new RequestBuilder();
        builder.addParam("bookid", bookId);
        // The same URL both identifies the request and names the cache file, so reopening the
        // popup for the same book reads the same cache.
        String requestInfo = builder.buildUrl(400262);

        // Placeholder data that gives the layout its final shape before the request returns.
        Response_400262 loadingResponse = new Response_400262();
        loadingResponse.showType = pushResponse.showType;
        loadingResponse.books = new ArrayList<>();
        loadingResponse.books.add(new Response_400262.Response_400262_BookInfo());
        loadingResponse.books.add(new Response_400262.Response_400262_BookInfo());

        // 初始化各个子部件
        loadingResponse.jiFenInfo = new Response_400262.JiFenInfo();
        // Without a reward list, jiFenInfo.reward stays null, so the points panel hides its task
        // row because hasRules is false.
        if (pushResponse.hasRewardList) {
            loadingResponse.jiFenInfo.reward = new ArrayList<>();
            loadingResponse.jiFenInfo.reward.add(new Response_400262.Reward());
            loadingResponse.jiFenInfo.reward.add(new Response_400262.Reward());
        }
        // Binding the placeholder now already inflates the points stub when the push showType is
        // 2.
        bindResponse(bookId, loadingResponse);

        // Example: the file name is the MD5 of requestInfo followed by .dat, placed under /temp/
        // in the path StorageUtil resolves.
        String cacheFile = StorageUtil.getFilePath(String.format("/temp/%1$s.dat", Md5Util.md5(requestInfo)));

        httpHelper.newBuilder().responseClass(Response_400262.class).cacheFile(cacheFile).url(requestInfo).useCache(Boolean.TRUE).requestCode(400262).
                callback(new HttpCallback<BaseData<Response_400262>>() {
                    @Override
                    public void onPulled(@Nullable BaseData<Response_400262> ndData) {
                        // Any other status code leaves the placeholder content on screen.
                        if (ndData.StatusCode == 10000) {
                            Response_400262 response = ndData.get();
                            // A missing body or isShow set to false asks the host to close through
                            // onClose instead of rebinding.
                            if (response != null && response.isShow) {
                                updateContent(ExitReadingPopupWindow.this, bookId, response);

                                // 空闲时上报推荐书曝光
                                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                                    @Override
                                    public boolean queueIdle() {
                                        ExposureTracker.trackExposure(views.books, String.valueOf(50010500L));
                                        return false;
                                    }
                                });

                            } else {
                                listener.onClose();
                            }
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable Throwable e) {
                        // On a network error only a toast is shown, and the placeholder stays
                        // bound.
                        ToastUtil.show(ResourceUtil.getString(com.tormelin.commonlib.R.string.no_net_toast));
                    }
                }).request();
    }

    static void updateContent(ExitReadingPopupWindow window, String bookId, Response_400262 response2) {
        window.bindResponse(bookId, response2);
    }

    private void showBooks(List<Response_400262.Response_400262_BookInfo> data) {
        getViewHolder().booksAdapter.setDataArray(data);
    }

    @Override
    protected void onDismissed() {
        if (httpHelper != null) {
            httpHelper.cancelAll();
        }

        super.onDismissed();
    }

    @Override
    protected PopupViews createViewHolder() {
        return new PopupViews();
    }

    @Override
    protected boolean isWrapContent() {
        return false;
    }

    @Override
    protected View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.exit_reading_layout, null);
    }

    /**
     * A null root or null data leaves the current content untouched, so a failed bind keeps
     * whatever was shown before.
     */
    private void bindResponse(String bookId, Response_400262 data) {
        PopupViews root = getViewHolder();
        if (root == null) return;

        if (data != null) {
            response = data;

            // With showType 0, panelTitle1 and title2 are shown and close and title3 are hidden.
            // Every other value reverses all four.
            root.panelTitle1.setVisibility(data.showType == 0 ? View.VISIBLE : View.GONE);
            root.title2.setVisibility(data.showType == 0 ? View.VISIBLE : View.GONE);
            root.close.setVisibility(data.showType == 0 ? View.GONE : View.VISIBLE);
            root.title3.setVisibility(data.showType == 0 ? View.GONE : View.VISIBLE);

            // 绑定标题、推荐书
            boolean isDayMode = ReadSettings.getInstance().isDayMode();
            // 设置背景
            int radius = BookPathUtil.dpToPx(12);
            // All three branches round only the top corners by 12dp. In
            // GradientDrawable.setCornerRadii the eight values are x/y pairs for top-left,
            // top-right, bottom-right and bottom-left.
            GradientDrawable drawable;
            if (data.showType == 0) {
                if (isDayMode) {
                    // Only the first of the five gradient colors differs from opaque white, so the
                    // tint sits at the top of the panel.
                    drawable = DrawableUtils.createGradient(root.root.getContext(), new int[]{Color.parseColor("#FFFFEDE4"), 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF}, GradientDrawable.Orientation.TOP_BOTTOM);
                    drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
                } else {
                    drawable = DrawableUtils.createCornerDrawable(root.root.getContext(), Color.parseColor("#FF252525"), new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
                }

            } else {
                drawable = DrawableUtils.createCornerDrawable(root.root.getContext(), isDayMode ? 0xFFFFFFFF : Color.parseColor("#FF252525"), new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
            }
            root.root.setBackground(drawable);
            // For the placeholder this shows two empty book cards.
            showBooks(data.books);

            // 点数奖励绑定
            pointsPart.bindData(data);

            // 读物绑定
            bookPart.bindData(data);
        }
    }

    /**
     * Adapter for the horizontal list of recommended books, whose item clicks are handled in the
     * window constructor.
     */
    public static class BooksAdapter extends AbsRecycleViewAdapter<Response_400262.Response_400262_BookInfo, BooksAdapter.ViewHolder> {

        public BooksAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The superclass binds the item first. The cover then gets the item and its position
            // as tags for the click handler.
            super.onBindViewHolder(holder, position);

            holder.bookCover.setTag(R.id.style_click_wrap_data, getItem(position));
            holder.bookCover.setTag(R.id.style_click_position, position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_exit_read_book, parent, false);
            return new ViewHolder(view);
        }

        public static class ViewHolder extends AbsRecycleViewHolder<Response_400262.Response_400262_BookInfo> {

            /**
             * When this stays 0, the default book cover is used as the loading image.
             */
            private int coverRes = 0;

            public View hotBadge;
            public ImageView bookCover;
            public TextView bookName;
            public TextView bookTip;

            public RecyclerView tagList;
            private ConnerMarkView cornerMarkView;

            TagAdapter tagAdapter;

            public ViewHolder(View itemView) {
                super(itemView);

                hotBadge = itemView.findViewById(R.id.hot);
                bookCover = itemView.findViewById(R.id.book_cover);
                bookName = itemView.findViewById(R.id.book_name);
                bookTip = itemView.findViewById(R.id.book_tip);
                tagList = itemView.findViewById(R.id.tags);
                cornerMarkView = itemView.findViewById(R.id.mark_view);

                Context context = itemView.getContext();
                // 背景
                boolean isDayMode = ReadSettings.getInstance().isDayMode();
                Drawable drawable;
                if (isDayMode) {
                    drawable = DrawableUtils.createRoundGradient(context, new int[]{Color.parseColor("#FFF8EFF2"), Color.parseColor("#FFFFF3EF")}, GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, BookPathUtil.dpToPx(8));
                } else {
                    drawable = DrawableUtils.createRoundDrawable(context, Color.parseColor("#FF3C3C3C"), BookPathUtil.dpToPx(8));
                }
                itemView.setBackground(drawable);

                ViewHelper.setNightMode(itemView, isDayMode ? 0 : 1);

                // 标签列表
                tagAdapter = new TagAdapter(context);
                tagList.setAdapter(tagAdapter);
                int margin = BookPathUtil.dpToPx(8);

                // 8dp horizontal and 10dp vertical gaps separate the tags inside the flow layout.
                tagList.addItemDecoration(new SimpleHGapItemDecorator(margin, BookPathUtil.dpToPx(10), margin));
                FlowLayoutManager flowLayoutManager = new FlowLayoutManager(RecyclerView.VERTICAL).setAlignment(Alignment.LEFT);
                flowLayoutManager.setAutoMeasureEnabled(true);// 让RecycleView的尺寸由子View决定
                tagList.setLayoutManager(flowLayoutManager);

                ViewBackgroundUtil.clipRoundCorner(bookCover, 6);
                ViewBackgroundUtil.applyDayMode(bookCover, isDayMode);

                // The corner mark is drawn at 1.2 times its normal size.
                this.cornerMarkView.setScale(1.2f);
            }

            @Override
            public void bindData(Response_400262.Response_400262_BookInfo data, int position) {
                // The track position comes from the TrackPosition parameter of readOnlineHref. An
                // unparseable href or a missing parameter gives an empty string, so the tag is
                // never null.
                NdActionParser.NdAction action = NdActionParser.NdAction.parse(data.readOnlineHref);
                String pos = action == null ? "" : action.getParameter("TrackPosition");
                if (FormatUtil.isEmpty(pos)) {
                    pos = "";
                }
                // The track position is stored on the item view for use by the exposure or click
                // tracking that reads this tag.
                itemView.setTag(R.id.style_click_track_position, pos);

                boolean night = !ReadSettings.getInstance().isDayMode();
                // 封面
                ImageLoader.getInstance().pullForImageView(data.imgUrl, coverRes > 0 ? coverRes : R.drawable.default_book_cover, bookCover);

                // 标题
                bookName.setText(data.bookName);
                // 副标题
                String desc = StringUtil.isEmpty(data.introduce) ? "" : ImageTagUtil.getImageTag(night ? R.drawable.icon_exit_recommend_tip_night : R.drawable.icon_exit_recommend_tip) + " " + data.introduce;
                // desc is empty when introduce is empty. Otherwise it is an inline image tag for
                // the day or night tip icon, a space and the introduction, which formatText
                // renders.
                Context context = itemView.getContext();
                bookTip.setText(PriceSpanUtils.formatText(context, desc));
                // 标签列表
                boolean hasTags = data.tagList != null && data.tagList.size() > 0;

                tagList.setVisibility(hasTags ? View.VISIBLE : View.GONE);
                // An empty tag list only hides the row, so a recycled holder's adapter may still
                // hold the previous book's tags while hidden.
                if (hasTags) {
                    tagAdapter.setDataArray(data.tagList);
                }
                // hot
                hotBadge.setVisibility(data.isHot ? View.VISIBLE : View.GONE);
                // The corner mark is set on every bind so that a recycled holder does not keep the
                // previous book's mark.
                this.cornerMarkView.setMark(data.cornerMark);
            }
        }
    }

    public static class TagAdapter extends AbsRecycleViewAdapter<Response_400262.Tag, TagAdapter.ViewHolder> {

        public TagAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_exit_read_book_tag, parent, false);
            return new ViewHolder(view);
        }

        public static class ViewHolder extends AbsRecycleViewHolder<Response_400262.Tag> {

            public ImageView tagIcon;
            public TextView tagName;

            public ViewHolder(View itemView) {
                super(itemView);

                tagIcon = itemView.findViewById(R.id.icon);
                tagName = itemView.findViewById(R.id.name);

                Context context = itemView.getContext();
                // 背景
                Drawable background = DrawableUtils.createRoundGradient(context, new int[]{0x4D000000, 0x7F000000}, GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, BookPathUtil.dpToPx(14));
                // The tag background is the same translucent dark gradient in both day and night
                // mode, with a 14dp corner radius.
                itemView.setBackground(background);
                boolean isDayMode = ReadSettings.getInstance().isDayMode();
                ViewHelper.setNightMode(itemView, isDayMode ? 0 : 1);
            }

            @Override
            public void bindData(Response_400262.Tag data, int position) {
                // 图标
                ImageLoader.getInstance().pullForImageView(data.icon, tagIcon);
                // 标题
                tagName.setText(data.name);
            }
        }
    }

    /**
     * Callbacks from the exit popup to its host. The default methods chain: onExitClick goes to
     * onExitConfirm and then to onExitReading, onExitDismiss also ends in onExitReading, and
     * onPaySuccess goes to onRecharged, which does nothing by default. Example: a host that
     * overrides only onExitReading still receives onExitClick and onExitDismiss.
     */
    public interface ExitListener {
        void onCancel();

        void onExitReading();

        void onPointsActionClick();

        void onKeepReading();

        void onBookClick(Response_400262.Response_400262_BookInfo data);

        void onClose();

        /** The user confirmed leaving from an exit offer. */
        default void onExitConfirm() {
            onExitReading();
        }

        /** The exit offer went away (or there was none), so the exit goes on. */
        default void onExitDismiss() {
            onExitReading();
        }

        /** The user paid from an exit offer; the exit itself is reported on its own. */
        default void onRecharged() {
        }

        /** Same as onRecharged, under the name the exit offer dialogs use. */
        default void onPaySuccess() {
            onRecharged();
        }

        /** Same as onExitConfirm, under the name the exit offer dialogs use. */
        default void onExitClick() {
            onExitConfirm();
        }
    }
    /**
     * Assigned in the constructor before the first bindResponse, which calls bindData on both
     * parts.
     */
    public ExitReadingPointsPart pointsPart;
    public ExitReadingBookPart bookPart;

    /**
     * bind looks up the popup's views, creates the books adapter with a horizontal layout and
     * 18dp/20dp gaps, and applies night mode. The constructor relies on its booksAdapter and
     * contentView.
     */
    public class PopupViews implements DownUpPopupWindow.DownUpViewHolder {
        public View close;
        public View close2;
        public View root;

        public RecyclerView books;
        public TextView title1;
        public TextView title2;
        public TextView title3;
        public View panelTitle1;

        BooksAdapter booksAdapter;
        public View contentView;

        @Override
        public void bind(View contentView) {
            // Kept so the points and book parts can find their ViewStubs inside this content view.
            this.contentView = contentView;

            Context context = contentView.getContext();

            boolean isDayMode = ReadSettings.getInstance().isDayMode();

            close2 = contentView.findViewById(R.id.close2);
            panelTitle1 = contentView.findViewById(R.id.panel_title1);
            title1 = contentView.findViewById(R.id.title1);
            title2 = contentView.findViewById(R.id.title2);
            title3 = contentView.findViewById(R.id.title3);
            root = contentView.findViewById(R.id.root);
            close = contentView.findViewById(R.id.close);
            books = contentView.findViewById(R.id.books);
            booksAdapter = new BooksAdapter(context);
            this.books.setAdapter(booksAdapter);
            this.books.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            int h = BookPathUtil.dpToPx(18), v = BookPathUtil.dpToPx(20);
            this.books.addItemDecoration(new SimpleHGapItemDecorator(h, v, h));

            ViewHelper.setNightMode(contentView, isDayMode ? 0 : 1);
        }
    }
}
