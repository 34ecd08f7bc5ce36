/*
 * Shows the points panel of the exit popup only when needed, kept in a ViewStub that is inflated
 * the first time bindData gets a response whose jiFenInfo is set and whose showType is 2. Right
 * after that inflation, setupViews wires the horizontal reward list and the action button once.
 * Every later bindData call only toggles the panel and rebinds the title, subtitle, reward list
 * and action link. The action button reads the link that bindData stored as its tag, runs it
 * through NdActionExecutor and then notifies the ExitListener. TaskAdapter draws each reward as a
 * rounded card with an icon, a name and a highlighted remark.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.tormelin.beandata.read.Response_400262;
import com.tormelin.bookread.R;
import com.tormelin.bookread.databinding.ExitReadingLayoutPointBinding;
import com.tormelin.bookread.lib.util.BookPathUtil;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.readfile.SimpleHGapItemDecorator;
import com.tormelin.common.ViewHelper;
import com.tormelin.commonlib.adapter.AbsRecycleViewAdapter;
import com.tormelin.commonlib.adapter.AbsRecycleViewHolder;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.ndaction.NdActionExecutor;
import com.tormelin.commonlib.view.PriceSpanUtils;
import com.tormelin.commonlib.view.ViewBackgroundUtil;

import imageloader.ImageLoader;

public class ExitReadingPointsPart {
    /**
     * Stays null until the stub is inflated, and bindData uses it as the inflated-once flag. This
     * matters because a ViewStub can only be inflated once and setupViews must not add a second
     * item decoration.
     */
    View inflatedView = null;
    ViewStub viewStub = null;
    /**
     * Null until the first showable response arrives, so a hidden response that comes before it
     * touches no views at all.
     */
    ExitReadingLayoutPointBinding binding;
    TaskAdapter taskAdapter;
    private ExitReadingPopupWindow.ExitListener listener;

    public ExitReadingPointsPart(View contentView, ExitReadingPopupWindow.ExitListener listener) {
        this.viewStub = contentView.findViewById(R.id.panel_points_stub);
        this.listener = listener;
    }

    /**
     * Needs inflatedView and binding to be set already, which is why bindData calls it right after
     * binding the freshly inflated stub.
     */
    private void setupViews() {
        boolean isDayMode = ReadSettings.getInstance().isDayMode();

        Context context = inflatedView.getContext();

        taskAdapter = new TaskAdapter(context);
        binding.tasks.setAdapter(taskAdapter);
        taskAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Response_400262.Reward data = (Response_400262.Reward) v.getTag(R.id.style_click_wrap_data);
            }
        });

        binding.tasks.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // 16dp horizontal and 10dp vertical gaps, converted to pixels, go around each reward card.
        int hGap = BookPathUtil.dpToPx(16), vGap = BookPathUtil.dpToPx(10);
        binding.tasks.addItemDecoration(new SimpleHGapItemDecorator(hGap, vGap, hGap));

        ViewHelper.setNightMode(inflatedView, isDayMode ? 0 : 1);

        ViewBackgroundUtil.clipRoundCorner(binding.action, 16);
        ViewBackgroundUtil.clipRoundCorner(binding.bg, 8);

        // 入口行为
        binding.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is written by bindData on each showable bind. A null or empty link skips
                // the action, but the listener is still told about the click.
                String link = (String) v.getTag(R.id.style_click_wrap_data);
                if (!StringUtil.isEmpty(link)) {
                    NdActionExecutor.from(context).execute(link);
                }

                if (listener != null) {
                    listener.onPointsActionClick();
                }
            }
        });
    }

    public void bindData(Response_400262 data) {
        // A null response or a missing jiFenInfo both give a null vm, which hides the panel.
        Response_400262.JiFenInfo vm = data == null ? null : data.jiFenInfo;

        // Example: a response with jiFenInfo set but showType 0 gives false here. If the stub was
        // never inflated nothing happens; otherwise the root is set to GONE.
        boolean showPart = vm != null && data.showType == 2;

        // 首次绘制
        if (showPart && inflatedView == null) {
            inflatedView = viewStub.inflate();
            binding = ExitReadingLayoutPointBinding.bind(inflatedView);
            setupViews();
        }

        if (binding != null) {
            // The visibility is re-applied on every call, so a panel shown by an earlier response
            // is hidden again by a later one that does not qualify.
            binding.getRoot().setVisibility(showPart ? View.VISIBLE : View.GONE);

            if (showPart) { // 属性绑定
                boolean isDayMode = ReadSettings.getInstance().isDayMode();
                // A null or empty reward list hides the task row and leaves the adapter holding
                // whatever rewards it had before.
                boolean hasRules = vm.reward != null && vm.reward.size() > 0;

                binding.tasks.setVisibility(hasRules ? View.VISIBLE : View.GONE);
                if (hasRules) {
                    taskAdapter.setDataArray(vm.reward);
                }

                Context context = binding.getRoot().getContext();
                // The highlight color in the title is chosen from the day or night mode current at
                // bind time.
                binding.title.setText(PriceSpanUtils.formatHighlight(context, vm.title, ResourceUtil.getColor(isDayMode ? R.color.high_light_text_color : R.color.high_light_text_color_night)));
                binding.msg.setText(vm.subTitle);

                // The link is read back by the action click handler set up in setupViews, so each
                // rebind replaces the link the button will open.
                binding.action.setTag(R.id.style_click_wrap_data, vm.link);
            }
        }
    }

    /**
     * Adapter for the horizontal reward list, whose click listener is attached once in setupViews.
     */
    public static class TaskAdapter extends AbsRecycleViewAdapter<Response_400262.Reward, TaskAdapter.ViewHolder> {

        public TaskAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_exit_read_point_task, parent, false);
            return new ViewHolder(view);
        }

        public static class ViewHolder extends AbsRecycleViewHolder<Response_400262.Reward> {

            public ImageView icon;
            public TextView subTitle;
            public TextView title;

            public ViewHolder(View itemView) {
                super(itemView);

                icon = itemView.findViewById(R.id.icon);
                subTitle = itemView.findViewById(R.id.sub_title);
                title = itemView.findViewById(R.id.title);

                // The background color, rounded clipping and night mode are fixed here when the
                // holder is created, while bindData re-reads the mode for the remark highlight.
                boolean isDayMode = ReadSettings.getInstance().isDayMode();
                ViewBackgroundUtil.clipRoundCorner(itemView, 8);
                itemView.setBackgroundColor(Color.parseColor(isDayMode ? "#FFFFFFFF" : "#FF636363"));

                ViewBackgroundUtil.clipRoundCorner(icon, 4);

                ViewHelper.setNightMode(itemView, isDayMode ? 0 : 1);

                ViewBackgroundUtil.applyDayMode(icon, isDayMode);
            }

            @Override
            public void bindData(Response_400262.Reward data, int position) {
                //  标题
                title.setText(data.name);
                // 副标题
                boolean isDayMode = ReadSettings.getInstance().isDayMode();
                // The remark is formatted with the same highlight colors the panel title uses.
                subTitle.setText(PriceSpanUtils.formatHighlight(itemView.getContext(), data.remark, ResourceUtil.getColor(isDayMode ? R.color.high_light_text_color : R.color.high_light_text_color_night)));
                // 图标
                ImageLoader.getInstance().pullForImageView(data.img, icon);
            }
        }
    }
}
