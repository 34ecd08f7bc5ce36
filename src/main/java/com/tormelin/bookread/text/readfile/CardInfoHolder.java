package com.tormelin.bookread.text.readfile;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.CardInfo;
import com.tormelin.bookread.databinding.LayoutPayCardNewBinding;
import com.tormelin.commonlib.view.CountdownView;
import com.tormelin.commonlib.view.CustomCountDowView;
import com.tormelin.frame.inflate.AsyncItemHolder;
import com.tormelin.frame.inflate.AsyncViewStub;

import listener.ItemListener;

/**
 * A subscription card offer (CardInfo, layout_pay_card_new) on a pay page, inflated from its
 * stub. The bonus style shows the card's bonus coins as its sub title. Taps and exposures go to
 * the item listener.
 */
public class CardInfoHolder extends AsyncItemHolder<CardInfo> {

    public static final int STYLE_NORMAL = 0;

    public static final int STYLE_BONUS = 1;

    /** The recharge dialog shows the card's bonus coins. */
    public static final int SHOW_TYPE_RECHARGE = STYLE_BONUS;

    private int style = STYLE_NORMAL;

    private ParagraphUpdateListener paragraphListener;

    private RecyclerView.ViewHolder listHolder;

    private CountdownView.CountdownCallback<CustomCountDowView> countdownCallback;

    private ItemListener<CardInfo, AsyncItemHolder<CardInfo>> itemListener;

    private LayoutPayCardNewBinding binding;

    public CardInfoHolder() {
        this(null, null);
    }

    public CardInfoHolder(AsyncViewStub stub, CountdownView.CountdownCallback<CustomCountDowView> countdownCallback) {
        super(stub);
        this.countdownCallback = countdownCallback;
    }

    public CardInfoHolder(AsyncViewStub stub) {
        this(stub, null);
    }

    /** The list item that shows the card, when the card is shown in a list. */
    public void setHolder(RecyclerView.ViewHolder holder) {
        listHolder = holder;
    }

    public RecyclerView.ViewHolder getHolder() {
        return listHolder;
    }

    public void setShowType(int showType) {
        setStyle(showType);
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setParagraphListener(ParagraphUpdateListener listener) {
        paragraphListener = listener;
    }

    public void setCountDownListener(CountdownView.CountdownCallback<CustomCountDowView> callback) {
        countdownCallback = callback;
    }

    public void setItemListener(ItemListener<CardInfo, AsyncItemHolder<CardInfo>> listener) {
        itemListener = listener;
    }

    @Override
    protected void bindView(View view) {
        binding = LayoutPayCardNewBinding.bind(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null && getData() != null) {
                    itemListener.onItemClicked(CardInfoHolder.this);
                }
            }
        });
    }

    @Override
    protected void onBindData(View content, CardInfo item) {
        bindCard(binding, item, style == STYLE_BONUS);
        CoinChargeHolder.bindTopCountdown(content, item, countdownCallback);
        if (paragraphListener != null) {
            paragraphListener.notifyParagraph();
        }
    }

    @Override
    public void onExposed() {
        if (itemListener != null) {
            itemListener.onItemExposed(this);
        }
    }

    /**
     * Fills a card view: coins at once, gift coins, the sub title (the bonus coins in the bonus
     * style, else the remark), the price and the struck original price.
     */
    static void bindCard(LayoutPayCardNewBinding b, CardInfo item, boolean bonus) {
        b.txtOnceMoney.setText(TextUtils.isEmpty(item.atOnceGetMoneyStr) ? String.valueOf(item.atOnceGetMoney) : item.atOnceGetMoneyStr);
        boolean gift = item.atOnceGetGift > 0 || !TextUtils.isEmpty(item.atOnceGetGiftStr);
        b.groupOnceGift.setVisibility(gift ? View.VISIBLE : View.GONE);
        b.txtOnceGift.setText(TextUtils.isEmpty(item.atOnceGetGiftStr) ? String.valueOf(item.atOnceGetGift) : item.atOnceGetGiftStr);
        b.subTitle.setText(bonus ? item.finalMonthGetGiftStr : item.remark);
        b.action.setText(item.title);
        b.origin.getPaint().setFlags(b.origin.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        b.origin.setText(item.originalTitle);
        b.origin.setVisibility(TextUtils.isEmpty(item.originalTitle) ? View.GONE : View.VISIBLE);
        b.stateDefault.setVisibility(item.isDefault ? View.VISIBLE : View.GONE);
    }
}
