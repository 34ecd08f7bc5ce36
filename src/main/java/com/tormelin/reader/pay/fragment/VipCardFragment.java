/*
 * Builds a RecyclerView in code as the page's view, then in initViews observes the VIP config of
 * the shared PayViewModel and asks it to load type 2. Each config that arrives replaces the cards
 * with the VIP items followed by the SVIP items, selects the first card when the view model holds
 * no selection, redraws the list and, inside RechargeActivity, refreshes the pay buttons. The
 * selected card lives in the view model, so the cards' selected look and buildPayParameter read
 * the same item.
 */
package com.tormelin.reader.pay.fragment;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fenberen.pay.base.data.PayParameterData;
import com.tormelin.beandata.vip.Response_10301;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.reader.pay.RechargeActivity;
import com.tormelin.reader.pay.viewmodel.PayViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The VIP tab of the recharge page: the VIP and SVIP cards on sale (10301). A tap selects the
 * card the pay buttons buy.
 */
public class VipCardFragment extends PayBaseFragment<ViewBinding> {
    /**
     * Filled only by the config observer; the inner adapter reads it directly for its count and
     * its rows.
     */
    private final List<Response_10301.Response_10301_ChargeItem> cards = new ArrayList<>();
    private RecyclerView list;

    @Override
    protected int getLayoutId() {
        // No layout resource is used; the view comes from createViewBinding.
        return 0;
    }

    @Override
    protected ViewBinding createViewBinding(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        RecyclerView view = new RecyclerView(inflater.getContext());
        view.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list = view;
        // ViewBinding has a single method, getRoot, so the lambda supplies the list as the
        // binding's root.
        return () -> view;
    }

    @Override
    protected void initViews() {
        PayViewModel viewModel = getViewModel(PayViewModel.class);
        // The adapter is set before observing, so getAdapter is not null when the observer redraws
        // the list.
        list.setAdapter(new CardAdapter());
        viewModel.getVipConfig().observe(this, config -> {
            hideWait();
            // Cleared before refilling, so a repeated delivery does not duplicate cards; a null
            // config leaves the list empty.
            cards.clear();
            if (config != null) {
                if (config.vipItems != null) {
                    cards.addAll(config.vipItems);
                }
                if (config.svipItems != null) {
                    cards.addAll(config.svipItems);
                }
                // An existing selection is kept across deliveries; the first card is chosen only
                // when nothing is selected and there are cards.
                if (viewModel.getSelectedVipItem() == null && !cards.isEmpty()) {
                    viewModel.setSelectedVipItem(cards.get(0));
                }
            }
            list.getAdapter().notifyDataSetChanged();
            // The pay buttons are refreshed after the selection is settled, so they show the
            // chosen card.
            if (getActivity() instanceof RechargeActivity) {
                ((RechargeActivity) getActivity()).refreshPayButtons();
            }
        });
        // The wait indicator shows before the load; the observer hides it when a config arrives,
        // including a null one.
        showWait();
        viewModel.loadByType(2, getBookId(), getPaySource());
    }

    @Override
    public void scheduleRetry() {
    }

    @Override
    public PayParameterData getPayParameter(boolean checkRepeat) {
        return buildPayParameter(checkRepeat, 0);
    }

    /** The selected card, or null when none is selected yet or the page is not attached. */
    @Override
    public PayParameterData buildPayParameter(boolean checkRepeat, int payCode) {
        PayViewModel viewModel = getViewModel(PayViewModel.class);
        if (viewModel == null) {
            return null;
        }
        Response_10301.Response_10301_ChargeItem item = viewModel.getSelectedVipItem();
        if (item == null) {
            return null;
        }
        PayParameterData data = new PayParameterData();
        data.shopItemId = item.shopItem;
        data.itemId = item.itemId;
        // needMoney is sent as text, so 30 becomes "30".
        data.payMoney = String.valueOf(item.needMoney);
        // paySource comes from the loaded config, not from getPaySource; without a config it keeps
        // PayParameterData's own value.
        Response_10301 config = viewModel.getVipConfig().getValue();
        if (config != null) {
            data.paySource = config.paySource;
        }
        return data;
    }

    private class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView card = new TextView(parent.getContext());
            card.setGravity(Gravity.CENTER);
            int padding = DensityUtils.dp2px(15);
            card.setPadding(padding, padding, padding, padding);
            card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(card) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Response_10301.Response_10301_ChargeItem item = cards.get(position);
            PayViewModel viewModel = getViewModel(PayViewModel.class);
            TextView card = (TextView) holder.itemView;
            card.setText(String.valueOf(item.needMoney));
            // Compared by reference, so only the very object the view model holds as selected
            // shows as selected.
            card.setSelected(item == viewModel.getSelectedVipItem());
            card.setOnClickListener(v -> {
                // Redraws every card, so the card selected before loses its selected look.
                viewModel.setSelectedVipItem(item);
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }
    }
}
