/*
 * Shows the batch chapter-purchase options of a half-screen pay panel as a two-column grid of
 * cards, each with a name, a coin price, an optional struck-through original price and an optional
 * discount badge. The panel applies only when the model's style is 2 and it carries a non-empty
 * option list. bindContent fills the adapter, preselects the first option marked default (or else
 * the first option) and reports exposure for each option's track position. A tap reads the option
 * from the clicked view's tag, reports it and passes a ChapterData built from it to panelListener.
 * When there is exactly one option, the adapter switches to a full-width single-card layout with a
 * larger corner radius and backgrounds built in code.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.beandata.response.HalfScreenModel;
import com.tormelin.beandata.response.HalfScreenStyle;
import com.tormelin.beandata.response.MulityWMLInfo;
import com.tormelin.bookread.R;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.HalfScreenBuyHelper;
import com.tormelin.bookread.text.textpanel.NightModeAware;
import com.tormelin.common.ViewHelper;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;
import com.tormelin.commonlib.analytics.AnalyticsManager;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.view.RecyclerViewUtil;

import java.util.ArrayList;
import java.util.List;

public class ChapterPayBatchGridViewHolder extends BaseChapterPanel<HalfScreenModel> implements View.OnClickListener {
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    GridBatchBuyAdapter batchAdapter;

    public ChapterPayBatchGridViewHolder(ViewStub viewStub) {
        super(viewStub);
    }

    @Override
    protected boolean isBatchStyle(HalfScreenModel data) {
        // For example, style 2 with an empty list returns false, and so does any other style with
        // a full list.
        return data != null && data.data != null && data.style == 2 && data.data.pandaMulityWMLInfoList != null && data.data.pandaMulityWMLInfoList.size() > 0;
    }

    @Override
    protected void initView(View view) {
        recyclerView = (RecyclerView) view;
        Context context = view.getContext();
        recyclerView = (RecyclerView) view;
        batchAdapter = new GridBatchBuyAdapter(context);
        recyclerView.setAdapter(batchAdapter);
        // Two spans per row; the lookup below decides whether an item takes one span or both.
        layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 1 occurs only when there is a single item, which then fills the row.
                // Otherwise each option takes one span, so three options lay out as rows [0,1] and
                // [2].
                if (batchAdapter.getItemViewType(position) == 1) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        SimpleHGapItemDecorator simpleHGapItemDecorator = new SimpleHGapItemDecorator(
                DensityUtils.dp2px(7.0f),
                DensityUtils.dp2px(15.0f),
                DensityUtils.dp2px(7.0f));
        simpleHGapItemDecorator.setVerticalGap(DensityUtils.dp2px(19.0f));
        recyclerView.addItemDecoration(simpleHGapItemDecorator);
        recyclerView.setLayoutManager(layoutManager);
        // Item clicks from the adapter arrive in this class's onClick.
        batchAdapter.setItemClickListener(this);
    }

    @Override
    protected void bindContent(View contentView, HalfScreenModel halfScreenModel) {
        if (halfScreenModel == null || halfScreenModel.data == null) {
            return;
        }

        List<MulityWMLInfo> pandaMulityWMLInfoList = halfScreenModel.data.pandaMulityWMLInfoList;
        if (pandaMulityWMLInfoList == null || pandaMulityWMLInfoList.size() == 0) {
            return;
        }
        MulityWMLInfo selectItem = null;
        // Only the first option flagged isDefault is chosen; any later defaults are ignored.
        for (MulityWMLInfo mulityWMLInfo : pandaMulityWMLInfoList) {
            if (mulityWMLInfo.isDefault) {
                selectItem = mulityWMLInfo;
                break;
            }
        }
        batchAdapter.setDataArray(pandaMulityWMLInfoList);
        // With no default flagged, the first option in the list becomes the selected one.
        if (selectItem == null) {
            batchAdapter.setSelectItem(pandaMulityWMLInfoList.get(0));
        } else {
            batchAdapter.setSelectItem(selectItem);
        }

        // One id per option, in list order; an option with no track position adds a null entry.
        ArrayList<String> trackIds = new ArrayList<>();
        for (MulityWMLInfo mulityWMLInfo : pandaMulityWMLInfoList) {
            trackIds.add(mulityWMLInfo.trackPosition);
        }
        reportExposure(50500600L, trackIds);
    }

    @Override
    public void onClick(View v) {
        // The clicked item view's tag is expected to hold its bound option; if there is no tag,
        // the click is ignored and nothing is reported.
        MulityWMLInfo tag = (MulityWMLInfo) v.getTag();
        if (tag == null) {
            return;
        }
        AnalyticsReporter.reportClickPosition(tag.trackPosition);
        AnalyticsManager.getAnalyticsApi().logEvent("UnlockChapters");
        ChapterData data = new ChapterData();
        // An option whose autoID is "-100000" yields type 0 with only the charge URL. Every other
        // option takes the panel's style as its type and also carries buyInfo with its href and
        // value.
        if ("-100000".equals(tag.autoID)) {
            data.type = 0;
            data.actionUrl = tag.chargeUrl;
        } else {
            data.type = getData().style;
            data.actionUrl = tag.chargeUrl;
            data.buyInfo = new HalfScreenBuyHelper.BuyInfo();
            data.buyInfo.href = tag.href;
            data.buyInfo.typeValue = tag.value;
        }
        // With no listener set, the click is still reported, but no action follows.
        if (panelListener != null) {
            panelListener.onPanelAction(data);
        }
    }

    @Override
    protected void release() {
        RecyclerViewUtil.recycle(recyclerView);
    }

    public static class GridBatchBuyAdapter extends AbsRecycleViewAdapter<MulityWMLInfo, GridBatchBuyAdapter.ViewHolder> {

        public GridBatchBuyAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
        }

        @Override
        public void bindItem(ViewHolder holder, MulityWMLInfo data, int playPosition, int actualPosition) {
            super.bindItem(holder, data, playPosition, actualPosition);
            // The item view's selected state drives the selector backgrounds built in ViewHolder,
            // so the chosen option draws its selected variant.
            holder.itemView.setSelected(isSelected(data));
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type 1 uses the single-item layout and ViewHolder1; every other type uses the grid
            // layout and ViewHolder0.
            if (viewType == 1) {
                View view = View.inflate(parent.getContext(), R.layout.layout_chapter_pay_batch_item_single, null);
                return new ViewHolder1(view);
            } else {
                View view = View.inflate(parent.getContext(), R.layout.layout_chapter_pay_batch_item, null);
                return new ViewHolder0(view);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Every position gets the same type, decided by the total count: 1 for a single
            // option, 0 otherwise.
            return getItemCount() == 1 ? 1 : 0;
        }

        public static class ViewHolder0 extends GridBatchBuyAdapter.ViewHolder {

            public ViewHolder0(View itemView) {
                super(itemView);
            }
        }

        /**
         * Overrides the two hooks the base constructor calls: a 33dp corner radius and the
         * non-default style, so its backgrounds are stroked rounded rects built in code instead of
         * drawable resources.
         */
        public static class ViewHolder1 extends GridBatchBuyAdapter.ViewHolder {

            public ViewHolder1(View itemView) {
                super(itemView);
            }

            @Override
            protected int getCornerRadius() {
                return DensityUtils.dp2px(33.0f);
            }

            @Override
            protected boolean isDefaultStyle() {
                return false;
            }
        }

        public static class ViewHolder extends AbsRecycleViewHolder<MulityWMLInfo> implements NightModeAware {
            /**
             * The original-price and unit views may be missing from a layout, so every use of them
             * is null-checked.
             */
            TextView chaptersText, coinsText, originText, unitText, cornerText;
            private GradientDrawable nightCorner, dayCorner;
            private Drawable nightBackground, dayBackground;

            public ViewHolder(View itemView) {
                super(itemView);
                View view = itemView;
                chaptersText = (TextView) view.findViewById(R.id.chapters);
                coinsText = (TextView) view.findViewById(R.id.coins);
                originText = (TextView) view.findViewById(R.id.origin);
                unitText = (TextView) view.findViewById(R.id.unit);
                if (originText != null) {
                    originText.getPaint().setStrikeThruText(true);
                }
                // Both hooks are called during construction, before subclass fields are
                // initialised, so overrides must return values without relying on subclass state;
                // the ones shown return constants.
                int cornerRadius = getCornerRadius();
                Context context = itemView.getContext();

                if (isDefaultStyle()) {
                    dayBackground = DrawableUtils.createSelector(ResourceUtil.getDrawable(R.drawable.bg_chapter_pay_batch_item),
                            ResourceUtil.getDrawable(R.drawable.bg_chapter_pay_batch_item_selected));
                } else {
                    // The selected variant adds a coloured stroke, and the unselected one uses a
                    // stroke colour of 0 at the same radius.
                    GradientDrawable selected = DrawableUtils.createStrokeRoundRect(context,
                            Color.parseColor("#ffffff"), Color.parseColor("#ff2122"), DensityUtils.dp2px(1.0f), cornerRadius);
                    dayBackground = DrawableUtils.createSelector(DrawableUtils.createStrokeRoundRect(context,
                            Color.parseColor("#ffffff"), 0, DensityUtils.dp2px(1.0f), cornerRadius),
                            selected);
                }

                if (isDefaultStyle()) {
                    nightBackground = DrawableUtils.createSelector(ResourceUtil.getDrawable(R.drawable.bg_chapter_pay_batch_item_night),
                            ResourceUtil.getDrawable(R.drawable.bg_chapter_pay_batch_item_selected_night));
                } else {
                    // The night selected state uses a 2dp stroke instead of the 1dp used
                    // elsewhere.
                    GradientDrawable selected = DrawableUtils.createStrokeRoundRect(context,
                            Color.parseColor("#2C2C2C"), Color.parseColor("#D22A2A"), DensityUtils.dp2px(2.0f), cornerRadius);
                    nightBackground = DrawableUtils.createSelector(DrawableUtils.createStrokeRoundRect(context,
                            Color.parseColor("#2C2C2C"), 0, DensityUtils.dp2px(1.0f), cornerRadius),
                            selected);
                }

                float radius = DensityUtils.dp2px(6.0f);
                // GradientDrawable takes x and y radii for top-left, top-right, bottom-right and
                // bottom-left in that order, so only the badge's top-right and bottom-left corners
                // are rounded.
                float[] cornerRadii = new float[]{0.0f, 0.0f, radius, radius, 0.0f, 0.0f, radius, radius};
                dayCorner = DrawableUtils.createGradient(context, new int[]{Color.parseColor("#ffa16b"), Color.parseColor("#ff5555")}, GradientDrawable.Orientation.TL_BR);
                dayCorner.setCornerRadii(cornerRadii);
                nightCorner = DrawableUtils.createGradient(context, new int[]{Color.parseColor("#996040"), Color.parseColor("#993433")}, GradientDrawable.Orientation.TL_BR);
                nightCorner.setCornerRadii(cornerRadii);
                cornerText = (TextView) view.findViewById(R.id.corner);
                // Called last because it uses cornerText and the four prebuilt drawables assigned
                // above.
                applyTheme();
            }

            @Override
            public void bind(MulityWMLInfo model, int index) {
                if (model == null) {
                    return;
                }
                chaptersText.setText(model.name);

                // The discount badge is shown only when the discount text is non-empty, and is set
                // to GONE otherwise so it takes no space.
                boolean hasCornerMark = !StringUtil.isEmpty(model.discount);
                cornerText.setVisibility(hasCornerMark ? View.VISIBLE : View.GONE);
                if (hasCornerMark) {
                    cornerText.setText(model.discount);
                }

                coinsText.setText(String.valueOf(model.coin));

                if (originText != null) {
                    // The original price is shown only when it is positive and differs from the
                    // price: coin 80 with origin 100 shows 100 struck through, while origin 80 or
                    // 0 hides it.
                    boolean showOrigin = model.origin_Coin > 0 && model.origin_Coin != model.coin;
                    originText.setVisibility(showOrigin ? View.VISIBLE : View.GONE);
                    if (showOrigin) {
                        originText.setText(String.valueOf(model.origin_Coin));
                    }
                }

                // This must run after the original-price visibility is updated, because the unit
                // colour depends on it.
                updateUnitColor();
            }

            protected int getCornerRadius() {
                return DensityUtils.dp2px(7.0f);
            }

            protected boolean isDefaultStyle() {
                return true;
            }

            private void updateUnitColor() {
                if (unitText == null) {
                    return;
                }
                boolean dayMode = ReadSettings.getInstance().isDayMode();

                int unitColor = ResourceUtil.getColor(R.color.uniform_text_21);
                if (!dayMode) {
                    // In day mode the unit always uses the resource colour. At night it switches
                    // to a fixed light colour unless the original price is visible.
                    if (originText == null || originText.getVisibility() != View.VISIBLE) {
                        unitColor = Color.parseColor("#DEFFFFFF");
                    }
                }
                unitText.setTextColor(unitColor);
            }

            @Override
            public void applyTheme() {
                boolean dayMode = ReadSettings.getInstance().isDayMode();
                // Both backgrounds are built in the constructor, so a theme change only swaps the
                // drawables and refreshes the unit colour.
                itemView.setBackground(dayMode ? dayBackground : nightBackground);
                cornerText.setBackground(dayMode ? dayCorner : nightCorner);
                ViewHelper.applyDayMode(itemView, dayMode);
                updateUnitColor();
            }
        }
    }
}
