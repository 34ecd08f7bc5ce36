/*
 * Lets the user pick one coupon for a purchase and hands it back to the calling screen as an
 * activity result. The caller launches it through start with a config id and the currently applied
 * coupon id, which are read again from the intent in initView. The view model supplies the list
 * through an observer, and the shared couponAdapter holds the items and their selected flags.
 * Tapping an effective coupon, pressing back, or tapping the no-coupon button each finish the
 * screen, and the result extras differ between them.
 */
package com.tormelin.reader.pay;

import coupon.CouponItem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.beandata.coupon.CouponsData;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.reader.pay.adapter.CouponDetailAdapter;
import com.tormelin.reader.pay.viewmodel.CouponViewModel;

import java.util.List;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.ActCouponChoiceLayoutBinding;

public class CouponChoiceActivity extends BaseViewModelActivity<ActCouponChoiceLayoutBinding> {
    /**
     * Request code that start uses, so the caller can match the result in its onActivityResult.
     */
    public static int requestCode = 11122;
    public static String couponIdExtra = "coupon_id";
    public static String couponDataExtra = "coupon_data";

    /**
     * Private key, so the config id can only be set through start.
     */
    private static String configIdExtra = "config_id";

    private CouponDetailAdapter couponAdapter;
    /**
     * Filled as a side effect of hasConfigId, and must be set before loadCoupons runs.
     */
    private int configId;

    @Override
    public int getLayoutId() {
        return R.layout.act_coupon_choice_layout;
    }

    /**
     * A missing extra defaults to -1, so launching without a config id makes initView finish the
     * screen at once; 0 is still accepted.
     */
    private boolean hasConfigId(){
        configId = getIntent().getIntExtra(configIdExtra, -1);
        return configId >= 0;
    }

    /**
     * The result is only set when a coupon with a positive id is found, directly or through the
     * selected-item fallback; otherwise the screen finishes with no result set.
     */
    private void returnCoupon(CouponsData couponsData) {
        // without a valid coupon, fall back to the first selected item of the list
        if(couponsData == null || couponsData.id <= 0){
            List<CouponItem> items = couponAdapter.getItems();
            if(items != null){
                for (CouponItem data : items){
                    if(data.selected){
                        couponsData = data.coupon;
                        break;
                    }
                }
            }
        }

        if(couponsData != null && couponsData.id > 0){
            Intent intent = new Intent();
            intent.putExtra(couponIdExtra, couponsData.id);
            intent.putExtra(couponDataExtra, couponsData);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void setupList() {
        ((ActCouponChoiceLayoutBinding)viewBinding).couponList.setLayoutManager(new LinearLayoutManager(this));
        couponAdapter = new CouponDetailAdapter();
        ((ActCouponChoiceLayoutBinding)viewBinding).couponList.setAdapter(couponAdapter);

        // Every item gets 13dp left and right and 3dp top and bottom, so two neighbouring cards
        // end up 6dp apart.
        int verticalSpacing = DensityUtils.dp2px(3.0f);
        int horizontalSpacing = DensityUtils.dp2px(13.0f);
        ((ActCouponChoiceLayoutBinding)viewBinding).couponList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(horizontalSpacing, verticalSpacing, horizontalSpacing, verticalSpacing);
            }

            @Override
            public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

            }
        });

        couponAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only views that carry a CouponItem under the tag_data key react; other clicks
                // are ignored.
                if(v.getTag(R.id.tag_data) instanceof CouponItem) {
                    CouponItem newData = (CouponItem) v.getTag(R.id.tag_data);
                    // Coupons that are not effective cannot be chosen, and their clicks do
                    // nothing.
                    if(newData.effective) {
                        List<CouponItem> items = couponAdapter.getItems();
                        for (CouponItem data : items){
                            // Compared by reference, so exactly the tapped item ends up selected
                            // even if two items hold equal data.
                            data.selected = data == newData;
                        }
                        couponAdapter.notifyDataSetChanged();

                        //return the chosen coupon
                        returnCoupon(newData.coupon);
                    }
                }
            }
        });
    }

    /**
     * Differs from backing out: it returns RESULT_OK with id -1 and an empty CouponsData, so the
     * caller can tell that the user chose to use no coupon.
     */
    private void onUnuseClick(View view) {
        Intent intent = new Intent();
        intent.putExtra(couponIdExtra, -1);
        intent.putExtra(couponDataExtra, new CouponsData());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Sends the coupon id the caller passed to start, or 0 when none was given, along with the
     * config id.
     */
    private void loadCoupons(){
        ((CouponViewModel)getViewModel(CouponViewModel.class)).loadEffectiveCoupons(configId, getIntent().getIntExtra(couponIdExtra, 0));
    }

    public static void start(Activity act, int configId, int couponId){
        Intent intent = new Intent(act, CouponChoiceActivity.class);
        intent.putExtra(configIdExtra, configId);
        intent.putExtra(couponIdExtra, couponId);
        act.startActivityForResult(intent, requestCode);
    }

    private void observeCoupons() {
        ((CouponViewModel)getViewModel(CouponViewModel.class)).getCombinedCoupons().observe(this, couponDataWrappers -> {
            // A null list switches to the no-coupon view, while a non-null list, even an empty
            // one, is shown in the list.
            if(couponDataWrappers == null){
                ((ActCouponChoiceLayoutBinding)viewBinding).hasNoCoupon.setVisibility(View.VISIBLE);
                ((ActCouponChoiceLayoutBinding)viewBinding).couponList.setVisibility(View.GONE);
            }else{
                ((ActCouponChoiceLayoutBinding)viewBinding).hasNoCoupon.setVisibility(View.GONE);
                ((ActCouponChoiceLayoutBinding)viewBinding).couponList.setVisibility(View.VISIBLE);
                couponAdapter.setItems(couponDataWrappers);
            }
        });
    }

    @Override
    public void initView() {
        // Must run first, because it also stores configId, which loadCoupons relies on.
        if(!hasConfigId()){
            finish();
            return;
        }

        // setupList creates couponAdapter, so it has to come before observeCoupons, whose observer
        // writes into that adapter.
        setupList();
        observeCoupons();
        loadCoupons();

        ((ActCouponChoiceLayoutBinding)viewBinding).navigationBar.setUpLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back passes an empty CouponsData, so when its id is not positive the item
                // already marked selected is returned instead.
                returnCoupon(new CouponsData());
            }
        });

        // Rounded background for the no-coupon button, built from a transparent and an a6a6a6
        // color with 1dp and 22dp sizes.
        GradientDrawable drawable = DrawableUtils.createRoundDrawable(this, ResourceUtil.getColor(R.color.transparent),
                ResourceUtil.getColor(R.color.color_a6a6a6), DensityUtils.dp2px(1.0f), DensityUtils.dp2px(22.0f));
        ViewCompat.setBackground(((ActCouponChoiceLayoutBinding)viewBinding).unuseCoupon, drawable);

        ((ActCouponChoiceLayoutBinding)viewBinding).unuseCoupon.setOnClickListener(view -> onUnuseClick(view));
    }

}
