/*
 * A bottom sheet that binds an email address in two steps. Tapping send code checks the address
 * and the agreement checkbox, stores the address in email and asks EmailBindRepository to send a
 * code. Tapping bind then sends that stored address with the typed code for verification. A
 * successful verification either switches the sheet to a gift panel, whose claim button calls
 * bindComment, or closes the sheet. While the user types, a 500 ms debounced task fills a dropdown
 * with address completions built from a fixed domain list. Every asynchronous callback reaches the
 * activity through a WeakReference and drops its result once the activity reports destroyed.
 */
package com.tormelin.reader.activity;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.tormelin.beandata.Response_50058;
import com.tormelin.commonlib.PreferenceHelper;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.CommonConfig;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.taghandler.LinkTagHandler;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.commonlib.utils.KeyboardUtil;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.commonlib.view.SwipeBackLayout;
import com.tormelin.reader.email.EmailBindRepository;
import com.tormelin.reader.email.EmailBindTipAdapter;
import com.tormelin.reader.viewmodel.BindCallback;
import com.tormelin.reader.viewmodel.VerifyCallback;
import com.tormelin.reader.webview.WebLauncher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.ActSwipeBindEmailLayoutBinding;

/**
 * Swipe callbacks fade the shadow and hide the keyboard, and one click handler serves every button
 * by dispatching on the view id.
 */
public class SwiperBindEmailActivity extends BaseViewModelActivity<ActSwipeBindEmailLayoutBinding> implements SwipeBackLayout.OnSwipeBackListener, View.OnClickListener {

    /** Opens the screen to bind (or change) the account's email. */
    public static void start(android.app.Activity activity) {
        // No extras are put on the intent.
        activity.startActivity(new android.content.Intent(activity, SwiperBindEmailActivity.class));
    }

    private EmailBindRepository emailBindModel;
    private TextWatcher emailTextWatcher;
    /**
     * Created lazily by scheduleSuggest and then reused, so removeCallbacks can cancel the same
     * instance that was posted; onDestroy sets it to null.
     */
    private Runnable suggestRunnable;
    private LinkTagHandler linkSpanHelper;
    private EmailBindTipAdapter tipAdapter;
    /**
     * Suffixes offered as completions, in this order; each begins with '@', which
     * showEmailSuggestions relies on when it matches a partial domain.
     */
    private final String[] emailDomains = new String[]{
            "@gmail.com",
            "@yahoo.com",
            "@hotmail.com",
            "@icloud.com",
            "@outlook.com",
            "@live.com"
    };
    /**
     * The address a code was last requested for; it stays empty until a send-code tap passes
     * validation, and the bind step refuses to run while it is empty.
     */
    private String email = "";

    @Override
    public int getLayoutResId() {
        return R.layout.act_swipe_bind_email_layout;
    }

    @Override
    public void initView() {
        // The text watcher and focus listener below read the activity through this reference and
        // stop if it reports destroyed.
        WeakReference<SwiperBindEmailActivity> reference = new WeakReference<>(this);

        emailBindModel = new EmailBindRepository();
        tipAdapter = new EmailBindTipAdapter(this);
        binding.emailTip.setAdapter(tipAdapter);
        tipAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Suggestion rows carry their full address under R.id.tag_content; a row without a
                // String tag is ignored.
                Object tag = v.getTag(R.id.tag_content);
                if (tag instanceof String) {
                    binding.emailTip.setVisibility(View.GONE);

                    String suggestMail = (String) tag;
                    // The watcher is detached while the chosen address is written, so this setText
                    // does not schedule another suggestion pass that would reopen the list just
                    // hidden.
                    binding.mailEd.removeTextChangedListener(emailTextWatcher);
                    binding.mailEd.setText(suggestMail);
                    binding.mailEd.addTextChangedListener(emailTextWatcher);
                }
            }
        });

        binding.shadow.setOnClickListener(this);
        binding.swipe.setOnSwipeBackListener(this);

        // 顶部圆角背景
        Drawable background = DrawableUtils.createRoundDrawable(getActivity(), 0xFFFFFFFF, new float[]{
                DensityUtils.dp2px(12),
                DensityUtils.dp2px(12),
                DensityUtils.dp2px(12),
                DensityUtils.dp2px(12),
                0f, 0f, 0f, 0f
        });
        ViewCompat.setBackground(binding.mainView, background);

        // 去绑定
        Drawable toBindDrawable = DrawableUtils.createGradientDrawable(getActivity(), new int[]{
                Color.parseColor("#F52E69"), Color.parseColor("#FF2120")
        }, GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, DensityUtils.dp2px(24));
        ViewCompat.setBackground(binding.toBind, toBindDrawable);

        // 去领取
        Drawable toClaimDrawable = DrawableUtils.createGradientDrawable(getActivity(), new int[]{
                Color.parseColor("#F52E69"), Color.parseColor("#FF2120")
        }, GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, DensityUtils.dp2px(24));
        ViewCompat.setBackground(binding.toClaim, toClaimDrawable);

        Drawable checked = getResources().getDrawable(R.drawable.ic_common_checked);
        Drawable unChecked = getResources().getDrawable(R.drawable.ic_common_un_check);
        Drawable agreeDrawable = DrawableUtils.createSelectorDrawable(checked, unChecked);
        // The agree button's selected flag, toggled in onClick, is what the send and bind steps
        // check before they proceed.
        binding.agree.setImageDrawable(agreeDrawable);

        emailTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A text change only schedules work; the list itself is rebuilt later by
                // scheduleSuggest's delayed task.
                SwiperBindEmailActivity activity = reference.get();
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }

                activity.scheduleSuggest();
            }
        };
        binding.mailEd.addTextChangedListener(emailTextWatcher);
        binding.mailEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                SwiperBindEmailActivity activity = reference.get();
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }

                // Losing focus hides the suggestion list; gaining focus changes nothing until the
                // text changes.
                activity.onEmailFocusChanged(hasFocus);
            }
        });

        //同意隐私协议和用户协议
        String userAgreement = "<fontc id='1' color='#FF2122'  clickable='true'>%s</fontc>";
        // The id values 1 and 2 come back as the code in onLinkClick; fontc is not a standard HTML
        // tag, so Html.fromHtml hands it to the LinkTagHandler.
        String privacyPolicy = "<fontc id='2' color='#FF2122'  clickable='true'>%s</fontc>";
        // Each localized link title is wrapped in its tag, and both tagged titles are then
        // substituted into the statement string.
        String privacyText = FormatUtil.formatRes(
                R.string.email_bind_privacy_statement,
                FormatUtil.format(userAgreement, getResources().getString(R.string.user_agreement)),
                FormatUtil.format(privacyPolicy, getResources().getString(R.string.private_protocol))
        );
        linkSpanHelper = new LinkTagHandler(new LinkTagHandler.LinkClickListener() {
            @Override
            public void onLinkClick(View file, int code) {
                // Repeated taps on the same view within 1000 ms are ignored, keyed by the view's
                // hash code.
                if (!ClickUtils.canClick(file.hashCode(), 1000)) {
                    return;
                }
                // Code 2 opens the privacy protocol URL and code 1 the user agreement; both append
                // the client id and mt=4 as query parameters, and any other code does nothing.
                if (code == 2) {
                    WebLauncher.open(file.getContext(), ResourceUtil.getString(R.string.user_private_protocol_url) + "?client_proid=" + CommonConfig.clientProId + "&mt=4");
                } else if (code == 1) {
                    WebLauncher.open(file.getContext(), CommonConfig.userAgreementUrl + "?client_proid=" + CommonConfig.clientProId + "&mt=4");
                }
            }
        });
        binding.privacy.setText(Html.fromHtml(privacyText, null, linkSpanHelper));
        // LinkMovementMethod is what lets taps inside the text reach the clickable spans.
        binding.privacy.setMovementMethod(LinkMovementMethod.getInstance());


        binding.codeSendedTip.setVisibility(View.GONE);
        binding.sendCode.setOnClickListener(this);
        binding.close.setOnClickListener(this);
        binding.agree.setOnClickListener(this);
        binding.mainView.setOnClickListener(this);
        binding.toBind.setOnClickListener(this);
        binding.toClaim.setOnClickListener(this);
        binding.mailEd.setOnClickListener(this);
        binding.codeEd.setOnClickListener(this);

        // Starts in the email-entry state: the email group and send button are shown, and the gift
        // group and sent-code tip are hidden.
        showEmailInputState();
    }

    /**
     * Debounces suggestions: each text change cancels the pending run and posts a fresh one, so
     * the list updates only after 500 ms without typing; typing five letters quickly causes one
     * update.
     */
    private void scheduleSuggest() {
        // 1. 初始化和取消已有的延时任务
        if (suggestRunnable == null) {
            WeakReference<SwiperBindEmailActivity> reference = new WeakReference<>(this);
            // The runnable goes through the static runSuggestionUpdate with its own weak reference
            // instead of calling the activity directly.
            suggestRunnable = () -> {
                runSuggestionUpdate(reference);
            };
        }
        // Posting and removing both go through mailEd, so removeCallbacks finds the earlier post
        // of this same runnable.
        binding.mailEd.removeCallbacks(suggestRunnable);

        // 2. 设置一个新的延时任务
        binding.mailEd.postDelayed(suggestRunnable, 500);
    }

    private void onEmailFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            if (binding != null) {
                if (binding.emailTip != null) {
                    binding.emailTip.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 right after finish() turns off the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onSwipeScroll(float anchorOpenFraction, float openFractionScreen) {
        // 注意：通过滑动多长进行定义
        binding.shadow.setAlpha(1.0f - openFractionScreen);

        try {
            // The keyboard is hidden on every scroll event, and a failure is only logged so it
            // cannot interrupt the drag.
            KeyboardUtil.hideSoftInput(this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void showEmailInputState() {
        binding.emailGroup.setVisibility(View.VISIBLE);
        binding.groupGift.setVisibility(View.GONE);
        binding.codeSendedTip.setVisibility(View.GONE);
        binding.sendCode.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the email form with the gift panel after a verification that grants rewards.
     */
    private void showGiftState() {
        binding.emailGroup.setVisibility(View.GONE);
        binding.groupGift.setVisibility(View.VISIBLE);
        binding.codeSendedTip.setVisibility(View.GONE);
        binding.sendCode.setVisibility(View.GONE);

        // The swipe container's top margin becomes 280 dp, but only when its params are margin
        // params; requestLayout is needed for the new margin to take effect.
        ViewGroup.LayoutParams layoutParams = binding.swipe.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = DensityUtils.dp2px(280);
            binding.swipe.requestLayout();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.mailEd) {
            // Tapping either input field makes it focusable.
            v.setFocusable(true);
        } else if (i == R.id.codeEd) {
            v.setFocusable(true);
        } else if (i == R.id.sendCode) {
            // Only emptiness is checked here before the code is requested.
            String emailInput = binding.mailEd.getText().toString();
            if (TextUtils.isEmpty(emailInput)) {
                ToastUtil.showResToast(R.string.please_input_email);
                return;
            }

            if (!binding.agree.isSelected()) {
                // With these arguments the checkbox shrinks to 0.8, grows to 1.1 and rocks by 20
                // degrees each way over one second.
                shakeView(binding.agree, 0.8f, 1.1f, 20f, 1000);
                ToastUtil.showResToast(R.string.user_need_agree_privacy_statement_tip);
                return;
            }

            // Saved only after both checks pass; the bind step later sends this stored value, not
            // the field's current text.
            email = emailInput;

            // The wait indicator is cleared by onCodeSent on both outcomes.
            showWait();

            WeakReference<SwiperBindEmailActivity> reference = new WeakReference<>(this);

            emailBindModel.bindEmail(email, new BindCallback() {
                @Override
                public void onSuccess() {
                    SwiperBindEmailActivity activity = reference.get();
                    if (ActivityUtils.isDestroyed(activity)) {
                        return;
                    }

                    activity.onCodeSent(true);
                }

                @Override
                public void onError(String errorMsg) {
                    SwiperBindEmailActivity activity = reference.get();
                    if (ActivityUtils.isDestroyed(activity)) {
                        return;
                    }

                    // The error message is discarded, so a failure only hides the wait indicator.
                    activity.onCodeSent(false);
                }
            });
        } else if (i == R.id.toClaim) {
            WeakReference<SwiperBindEmailActivity> reference = new WeakReference<>(this);
            // On success the sheet closes; on failure it stays open and shows no message.
            emailBindModel.bindComment(new BindCallback() {
                @Override
                public void onSuccess() {
                    SwiperBindEmailActivity activity = reference.get();
                    if (ActivityUtils.isDestroyed(activity)) {
                        return;
                    }

                    activity.onUnbindFinished(true);
                }

                @Override
                public void onError(String errorMsg) {
                    SwiperBindEmailActivity activity = reference.get();
                    if (ActivityUtils.isDestroyed(activity)) {
                        return;
                    }

                    activity.onUnbindFinished(false);
                }
            });
        } else if (i == R.id.toBind) {
            String code = binding.codeEd.getText().toString();
            if (TextUtils.isEmpty(code)) {
                ToastUtil.showResToast(R.string.please_input_code);
                return;
            }

            // An empty email means no code request has passed validation yet, so the user is sent
            // back to enter an address.
            if (TextUtils.isEmpty(email)) {
                ToastUtil.showResToast(R.string.please_input_email);
                return;
            }

            if (!binding.agree.isSelected()) {
                shakeView(binding.agree, 0.8f, 1.1f, 20f, 1000);
                ToastUtil.showResToast(R.string.user_need_agree_privacy_statement_tip);
                return;
            }

            showWait();

            WeakReference<SwiperBindEmailActivity> reference = new WeakReference<>(this);
            emailBindModel.verifyEmail(email, code, new VerifyCallback() {

                @Override
                public void onSuccess(Object data) {
                    SwiperBindEmailActivity activity = reference.get();
                    if (ActivityUtils.isDestroyed(activity)) {
                        return;
                    }

                    // The raw data goes to onBindResponse, which acts only on a Response_50058; an
                    // error passes null, which just hides the wait indicator.
                    activity.onBindResponse(data);
                }

                @Override
                public void onError(String errorMsg) {
                    SwiperBindEmailActivity activity = reference.get();
                    if (ActivityUtils.isDestroyed(activity)) {
                        return;
                    }

                    activity.onBindResponse(null);
                }

            });
        } else if (i == R.id.agree) {
            // Flips the flag that the send and bind steps check.
            v.setSelected(!v.isSelected());
        } else if (i == R.id.shadow || i == R.id.close) {
            try {
                KeyboardUtil.hideSoftInput(this);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            // Tapping the dimmed shadow or the close button hides the keyboard and ends the
            // activity.
            finish();
        } else if (i == R.id.mainView) {
            // Taps on the sheet body dismiss the suggestion list.
            binding.emailTip.setVisibility(View.GONE);
        }
    }

    private void onCodeSent(boolean success) {
        hideWait();
        if (success) {
            // When PreferenceHelper.DEBUG is set, a successful send also stores
            // hasAgreeCommentOnDialog as true.
            if (PreferenceHelper.DEBUG) {
                PreferenceHelper.getPreference().putBoolean("hasAgreeCommentOnDialog", true);
            }

            // The tip names the address the code went to, and the send button stays hidden for the
            // rest of this screen.
            binding.codeSendedTip.setText(getString(R.string.bind_mail_email_to_user, email));
            binding.codeSendedTip.setVisibility(View.VISIBLE);
            binding.sendCode.setVisibility(View.GONE);
        }
    }

    private void onUnbindFinished(boolean unbindSuccess) {
        hideWait();
        // A failure leaves the gift panel open without a message.
        if (unbindSuccess) {
            finish();
        }
    }

    /**
     * Static so that the delayed runnable reaches the activity only through the weak reference
     * passed in.
     */
    private static void runSuggestionUpdate(WeakReference<SwiperBindEmailActivity> reference) {
        SwiperBindEmailActivity activity = reference.get();
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }

        activity.showEmailSuggestions();
    }

    private void shakeView(View targetView, float min, float max, float angle, long duration) {
        if (targetView == null) {
            return;
        }
        // Scale keyframes: 1 at the start, min at 25%, max at 50% and held until 75%, then back to
        // 1 at the end.
        PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder.ofKeyframe(
                View.SCALE_X,
                Keyframe.ofFloat(0, 1),
                Keyframe.ofFloat(0.25f, min),
                Keyframe.ofFloat(0.5f, max),
                Keyframe.ofFloat(0.75f, max),
                Keyframe.ofFloat(1, 1)
        );

        PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder.ofKeyframe(
                View.SCALE_Y,
                Keyframe.ofFloat(0, 1),
                Keyframe.ofFloat(0.25f, min),
                Keyframe.ofFloat(0.5f, max),
                Keyframe.ofFloat(0.75f, max),
                Keyframe.ofFloat(1, 1)
        );

        // Rotation alternates between -angle and +angle every tenth of the duration and ends at 0;
        // over a 1000 ms run each swing lasts 100 ms.
        PropertyValuesHolder rotationValuesHolder = PropertyValuesHolder.ofKeyframe(
                View.ROTATION,
                Keyframe.ofFloat(0, 0),
                Keyframe.ofFloat(0.1f, -angle),
                Keyframe.ofFloat(0.2f, angle),
                Keyframe.ofFloat(0.3f, -angle),
                Keyframe.ofFloat(0.4f, angle),
                Keyframe.ofFloat(0.5f, -angle),
                Keyframe.ofFloat(0.6f, angle),
                Keyframe.ofFloat(0.7f, -angle),
                Keyframe.ofFloat(0.8f, angle),
                Keyframe.ofFloat(0.9f, -angle),
                Keyframe.ofFloat(1, 0)
        );

        // All three properties run on one animator, so scale and rotation stay in step.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(targetView, scaleXValuesHolder, scaleYValuesHolder, rotationValuesHolder);
        animator.setDuration(duration);
        animator.start();
    }

    private void onBindResponse(Object data) {
        hideWait();
        if (data == null) {
            return;
        }

        // A non-null result of any other type only clears the wait indicator.
        if (data instanceof Response_50058) {
            // RESULT_OK is set before either branch, so the caller sees success whether the sheet
            // closes now or after the gift step.
            setResult(RESULT_OK);
            Response_50058 response50058 = (Response_50058) data;
            if (response50058.canGetRewards) {
                showGiftState();
                binding.giftText.setText(response50058.rewardString);
            } else {
                finish();
            }
        }
    }

    private void showEmailSuggestions() {
        if (binding == null) {
            return;
        }

        if (binding.mailEd == null) {
            return;
        }

        // Skips the update when the field is not on screen, for example when it or an ancestor is
        // hidden.
        boolean shown = binding.mailEd.isShown();
        if (!shown) {
            return;
        }

        String currentInput = binding.mailEd.getText().toString();

        ArrayList<String> suggestions = new ArrayList<>();
        // Empty input yields no suggestions, which hides the list below.
        if (!TextUtils.isEmpty(currentInput)) {
            if (currentInput.contains("@") && currentInput.lastIndexOf("@") < currentInput.length()) {
                String domain = currentInput.substring(currentInput.lastIndexOf("@"));
                for (String emailSuffix : emailDomains) {
                    if (emailSuffix.contains(domain)) {
                        suggestions.add(currentInput.substring(0, currentInput.lastIndexOf("@")).concat(emailSuffix));
                    }
                }
            } else {
                for (String domain : emailDomains) {
                    suggestions.add(currentInput.concat(domain));
                }
            }
        }

        tipAdapter.setDataArray(suggestions);

        if (suggestions.isEmpty()) {
            binding.emailTip.setVisibility(View.GONE);
        } else {
            binding.emailTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        if (emailBindModel != null) {
            // Asks the repository to cancel its work before the views are torn down.
            emailBindModel.cancel();
        }

        binding.mailEd.removeTextChangedListener(emailTextWatcher);

        // Removing the pending post means no suggestion update runs after destruction.
        binding.mailEd.removeCallbacks(suggestRunnable);
        suggestRunnable = null;

        if (binding != null && binding.privacy != null) {
            // Clearing the text drops the spans built with linkSpanHelper before that handler is
            // released.
            binding.privacy.setText("");
        }

        if (linkSpanHelper != null) {
            linkSpanHelper.release();
        }
        linkSpanHelper = null;

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
