/*
 * Renders an end-of-chapter book recommendation as a card-shaped paragraph in the reader's text
 * panel, filled from an EndChapterPushDto. The first bindView creates a private holder, which then
 * keeps the view references used by theme changes, cover loading and later binds. The holder puts
 * the DTO in the root view's tag so that onClick can read it back, open its href and report the
 * click; onShow reports an exposure through the same reportTrack path. loadCover fetches the cover
 * bitmap asynchronously and holds the paragraph only through a weak reference, dropping the result
 * once the paragraph has been collected.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.AnalyticsSource;
import com.tormelin.analytics.ElementAnalytics;
import com.tormelin.bookread.R;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.scorechapter.EndChapterPushDto;
import com.tormelin.bookread.text.textpanel.NightModeAware;
import com.tormelin.bookread.text.textpanel.TextPanel2;
import com.tormelin.bookread.util.BitmapUtil;
import com.tormelin.common.ViewHelper;
import com.tormelin.common.view.RecyclerViewThemeUtil;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;
import com.tormelin.commonlib.common.ActionRouter;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.reader.view.ConnerMarkView;
import com.xiaofeng.flowlayoutmanager.Alignment;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import java.lang.ref.WeakReference;
import imageloader.ImageLoader;
import imagecallback.ImageLoadCallback;

public class ChapterEndRecommendBookParagraph extends BaseParagraph<View> implements HighlightParagraph, ContentBox, View.OnClickListener {
    public static final String TAG_CHAPTER_END = "ChapterEndBook";
    /**
     * Null until the first bindView; while it is null, loadCover and setCoverBitmap return without
     * doing anything.
     */
    private ChapterEndBookHolder holder;
    private EndChapterPushDto pushDto;

    public ChapterEndRecommendBookParagraph(Context context, StringBuffer sb, EndChapterPushDto pushDto, TextPanel2 panel) {
        super(context, sb, panel.getWidth());
        this.pushDto = pushDto;
    }

    /**
     * The copy takes the same holder and DTO references, so the copy and the source drive the same
     * inflated views.
     */
    public ChapterEndRecommendBookParagraph(ChapterEndRecommendBookParagraph copy) {
        super(copy);
        this.holder = copy.holder;
        this.pushDto = copy.pushDto;
    }

    @Override
    View createView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.layout_paragraph_chapter_end_book, null);
    }

    @Override
    void bindView(View view) {
        // The holder and its click listener are created only once; later binds reuse them and only
        // refill the text, tags and corner mark from pushDto.
        if (holder == null) {
            holder = new ChapterEndBookHolder(view);
            holder.rootView.setOnClickListener(this);
        }

        // holder.bind reads fields of pushDto directly, so a paragraph is expected to be built
        // with a non-null DTO.
        holder.bind(pushDto);
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();

        if (holder != null) {
            holder.applyTheme();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Exposure uses reportTrack(true); a click uses reportTrack(false), which takes the same
        // two reporting paths.
        reportTrack(true);
    }

    @Override
    public void onClick(View v) {
        // The tag is set in ChapterEndBookHolder.bind. A click counts as reported whenever the tag
        // is a DTO, even if its href is empty and no navigation happens.
        Object o = v.getTag(R.id.style_click_wrap_data);
        boolean report = false;
        if (o instanceof EndChapterPushDto) {
            EndChapterPushDto position = (EndChapterPushDto) o;
            if (!StringUtil.isEmpty(position.href)) {
                ActionRouter.navigate(v, position.href);
            }
            report = true;
        }

        if (report) {
            reportTrack(false);
        }
    }

    @Override
    public void loadCover(ViewGroup parentView) {
        super.loadCover(parentView);

        // Each guard below skips the load when there is no context source, no image URL holder, or
        // no bound view to put the bitmap in.
        if (parentView == null) {
            return;
        }

        if (pushDto == null) {
            return;
        }

        if (holder == null) {
            return;
        }

        // The callback may arrive after the paragraph is gone; the weak reference keeps the loader
        // from holding it, and both callbacks return early when get() yields null.
        WeakReference<ChapterEndRecommendBookParagraph> paragraphRef = new WeakReference<>(this);

        ImageLoader.getInstance().getBitmap(parentView.getContext(), pushDto.img, new ImageLoadCallback() {
            @Override
            public void onFailed() {
                ChapterEndRecommendBookParagraph paragraph = paragraphRef.get();

                if (paragraph == null) {
                    return;
                }

                // A failed load clears the cover to a null bitmap rather than leaving an earlier
                // image in place.
                paragraph.setCoverBitmap(null);
            }

            @Override
            public void onLoaded(String imgUrl, Bitmap bitmap) {
                ChapterEndRecommendBookParagraph paragraph = paragraphRef.get();

                if (paragraph == null) {
                    return;
                }

                paragraph.setCoverBitmap(bitmap);
            }
        });
    }

    private void setCoverBitmap(Bitmap bitmap) {
        if (holder == null || holder.coverView == null) {
            return;
        }
        holder.coverView.setImageBitmap(bitmap);
        invalidateView();
    }

    /**
     * Caches the inflated card's child views so that bind and applyTheme can update them without
     * looking the views up again.
     */
    private class ChapterEndBookHolder {
        private View rootView;
        private View bgView;
        private ConnerMarkView cornerMark;
        private TextView titleView;
        private TextView bookNameView;
        private TextView descView;
        private RecyclerView tagList;
        private TextView readButton;
        private ImageView coverView;
        private TagAdapter tagAdapter;

        public ChapterEndBookHolder(View view) {
            rootView = view;

            Context context = view.getContext();
            bgView = view.findViewById(R.id.bg_view);
            titleView = view.findViewById(R.id.title);
            bookNameView = view.findViewById(R.id.book_name);
            descView = view.findViewById(R.id.book_desc);
            tagList = view.findViewById(R.id.tag_list);
            readButton = view.findViewById(R.id.read);
            coverView = view.findViewById(R.id.cover);
            cornerMark = view.findViewById(R.id.mark_view);

            readButton.setBackground(DrawableUtils.createRoundRect(context, Color.parseColor("#19bb6024"), BitmapUtil.dp2px(12)));

            // Tags flow left to right and wrap into new rows, and auto-measure lets the list size
            // its height to however many rows the tags need.
            FlowLayoutManager layoutManager = new FlowLayoutManager(RecyclerView.VERTICAL).setAlignment(Alignment.LEFT);
            layoutManager.setAutoMeasureEnabled(true);
            tagList.setLayoutManager(layoutManager);
            tagList.addItemDecoration(new SimpleHGapItemDecorator(0, BitmapUtil.dp2pxRound(6), 0));
            tagAdapter = new TagAdapter(view.getContext());
            tagList.setAdapter(tagAdapter);

            // Called last so that every view it touches has already been looked up and the first
            // draw matches the current day or night setting.
            applyTheme();
        }

        void bind(EndChapterPushDto pushDto) {
            titleView.setText(pushDto.title);
            bookNameView.setText(pushDto.bookName);
            descView.setText(pushDto.introduce);
            readButton.setText(pushDto.buttonText);
            tagAdapter.setDataArray(pushDto.tags);
            // onClick reads this tag to find the DTO for the tapped card.
            rootView.setTag(R.id.style_click_wrap_data, pushDto);
            cornerMark.setCornerMark(pushDto.cornerMark);
        }

        public void applyTheme() {
            if (rootView == null) {
                return;
            }

            boolean dayMode = ReadSettings.getInstance().isDayMode();

            // Night mode is set on the paragraph's own view, and the tag list is notified
            // separately because each tag's colours are set by its own holder's applyTheme.
            ViewHelper.setNightMode(paragraphView, !dayMode);
            RecyclerViewThemeUtil.notifyThemeChanged(tagList);

            Context context = rootView.getContext();

            bgView.setBackground(DrawableUtils.createRoundRect(context, Color.parseColor(dayMode ? "#05000000" : "#66333333"), BitmapUtil.dp2px(8)));
            // At night the cover gets a rounded overlay as its foreground; in day mode the
            // foreground is cleared with null.
            coverView.setForeground(dayMode ? null : DrawableUtils.createRoundRect(context, Color.parseColor("#33000000"), BitmapUtil.dp2px(6)));
        }
    }

    public static class TagAdapter extends AbsRecycleViewAdapter<EndChapterPushDto.TagInfo, TagAdapter.ViewHolder> {
        /**
         * Fixed pixel height given to every tag view; its width wraps the text.
         */
        public int tagHeight = BitmapUtil.dp2px(18);
        public TagAdapter(Context context) {
            super(context);
        }

        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            textView.setPadding(BitmapUtil.dp2px(10), BitmapUtil.dp2px(2), BitmapUtil.dp2px(10), BitmapUtil.dp2px(2));
            // This colour is replaced straight away, because the ViewHolder constructor calls
            // applyTheme.
            textView.setTextColor(Color.parseColor("#666666"));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimension(R.dimen.text_size_10));
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tagHeight));
            return new ViewHolder(textView);
        }

        public static class ViewHolder extends AbsRecycleViewHolder<EndChapterPushDto.TagInfo> implements NightModeAware {
            public TextView tagText;

            public ViewHolder(View itemView) {
                super(itemView);

                tagText = (TextView) itemView;
                applyTheme();
            }

            @Override
            public void bind(EndChapterPushDto.TagInfo o, int position) {
                tagText.setText(o.tagName);
            }

            @Override
            public void applyTheme() {
                if (itemView == null) {
                    return;
                }

                boolean dayMode = ReadSettings.getInstance().isDayMode();
                tagText.setTextColor(Color.parseColor(dayMode ? "#666666" : "#5effffff"));
                GradientDrawable bg = DrawableUtils.createRoundRect(itemView.getContext(), Color.parseColor(dayMode ? "#59ffffff" : "#0dffffff"), BitmapUtil.dp2px(13));
                itemView.setBackground(bg);
            }
        }
    }

    /**
     * Always sends the element-analytics event with the exposure flag. If localTrackPosition holds
     * JSON, it also sends that JSON with the sendid parameter of href added, for example {"p":1}
     * plus a sendid of 7 becomes {"p":1,"sendid":"7"}, as an exposure or a click report.
     */
    private void reportTrack(boolean exposur) {
        if (pushDto == null) {
            return;
        }

        // The analytics call is tied to the paragraph's view, so nothing is reported before that
        // view exists.
        if (paragraphView == null) {
            return;
        }

        ElementAnalytics.trackOperationPositionView(paragraphView, chapterInfo, 0, null, pushDto.sensorsData, AnalyticsSource.Reader.chapterEndBook, exposur);

        if (!StringUtil.isEmpty(pushDto.localTrackPosition)) {
            // Any exception from parsing href or localTrackPosition, or from sending, is caught
            // and ignored, which skips only this second report.
            try {
                NdActionParser.NdAction action = null;
                if (!StringUtil.isEmpty(pushDto.href)) {
                    action = NdActionParser.NdAction.parse(pushDto.href);
                }
                // the send id of the link is added to the tracking data
                String sendId = action == null ? "" : action.getParameter("sendid");

                JSONObject jsonObject = JSON.parseObject(pushDto.localTrackPosition);
                if (!StringUtil.isEmpty(sendId)) {
                    jsonObject.put("sendid", sendId);
                }

                if (exposur) {
                    AnalyticsReporter.reportExposureJson(jsonObject.toJSONString(), null);
                } else {
                    AnalyticsReporter.reportClickPosition(jsonObject.toJSONString());
                }
            } catch (Throwable ex) {

            }
        }
    }
}
