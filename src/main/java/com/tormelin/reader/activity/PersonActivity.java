/*
 * Shows the user's profile (avatar, account, gender, nickname) from UserViewModel's user LiveData,
 * and sends taps to editing screens. The nickname and gender rows open their own activities, the
 * avatar panel opens a camera-or-album dialog, and the avatar itself opens a full-screen viewer
 * for the URL stored in its tag. A picked image goes back to this activity through weak references
 * and is uploaded with updateProfileWithImage.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.UriPickCallback;
import com.tormelin.picture.fetcher.PicturePicker;
import imageloader.ImageLoader;
import com.tormelin.reader.pop.PickTypeDialog;
import com.tormelin.reader.viewmodel.BindCallback;
import com.tormelin.reader.viewmodel.UserViewModel;

import java.lang.ref.WeakReference;

import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.ActPersonLayoutBinding;

public class PersonActivity extends BaseViewModelActivity<ActPersonLayoutBinding> implements View.OnClickListener {
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PersonActivity.class));
    }

    @Override
    public String getPageId() {
        return "100229";
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_person_layout;
    }

    @Override
    public void initViews() {
        binding.header.setOval(true);
        UserViewModel viewModel = getViewModel(UserViewModel.class);
        viewModel.getUserLiveData().observe(PersonActivity.this, new Observer<UserInfoData>() {
            @Override
            public void onChanged(@Nullable UserInfoData accountData) {
                ImageLoader.getInstance().pullForImageView(accountData.userHeadImg, binding.header);
                // Keeping the avatar URL in the view's tag lets the header click open the viewer
                // without holding the user object.
                binding.header.setTag(accountData.userHeadImg);
                binding.account.setText(accountData.account);
                // A sex of 1 shows male, any other positive value shows female, and 0 or below
                // hides the gender label.
                if (accountData.sex > 0) {
                    binding.gender.setVisibility(View.VISIBLE);
                    binding.gender.setText(accountData.sex == 1 ? PersonActivity.this.getString(R.string.male) : PersonActivity.this.getString(R.string.female));
                } else {
                    binding.gender.setVisibility(View.GONE);
                }
                binding.nikeName.setText(accountData.nickName);
            }
        });
        binding.nikeNameRl.setOnClickListener(this);
        binding.genderRl.setOnClickListener(this);
        binding.panelHead.setOnClickListener(this);
        binding.header.setOnClickListener(this);
    }

    private void showAvatarDialog() {
        PickTypeDialog dlg = new PickTypeDialog(getActivity(), ResourceUtil.getString(R.string.change_avatar));
        // The dialog is built in any case but only shown while the activity is still alive; its
        // listener is set after showing, before any pick can be delivered.
        if (!isFinishing() && !isDestroyed()) {
            dlg.showDialog();
        }

        // Weak reference so the dialog's listener does not keep a finished activity in memory; if
        // the activity is gone, the pick is dropped but the dialog is still dismissed.
        WeakReference<PersonActivity> ref = new WeakReference<>(this);
        dlg.setOnPickListener(new PickTypeDialog.OnPickListener() {
            @Override
            public void onPick(int result) {
                PersonActivity activity = ref.get();
                if (activity != null) {
                    activity.pickAvatar(result);
                }
                dlg.dismiss();
            }
        });
    }

    private void pickAvatar(int result) {
        WeakReference<PersonActivity> ref = new WeakReference<>(this);

        UriPickCallback callback = new UriPickCallback() {
            @Override
            public void onUriPicked(Uri uri) {
                PersonActivity activity = ref.get();
                // The picker may return after the activity has finished, so the result is dropped
                // unless the activity is still valid.
                if (ActivityUtils.isActivityInvalid(activity)) {
                    return;
                }

                activity.uploadAvatar(uri);
            }
        };

        // Only the camera and album types start a picker; any other result does nothing. The true
        // argument is passed the same way to both pickers.
        if (result == PickTypeDialog.TYPE_CAMERA) {
            PicturePicker.takePhoto(this, true, callback);
        }
        if (result == PickTypeDialog.TYPE_ALBUM) {
            PicturePicker.pickFromAlbum(this, true, callback);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nike_name_rl:
                // Row positions are offsets from the page's trackPosition: +1 for avatar, +2 for
                // nickname, +3 for gender.
                AnalyticsReporter.reportClickPositionId(trackPosition + 2L);
                NikeNameActivity.start(this);
                break;
            case R.id.gender_rl:
                AnalyticsReporter.reportClickPositionId(trackPosition + 3L);
                GenderActivity.start(this);
                break;
            case R.id.panel_head:
                showAvatarDialog();
                AnalyticsReporter.reportClickPositionId(trackPosition + 1L);
                break;
            case R.id.header:
                // A missing tag turns into an empty string, so no viewer opens before an avatar
                // URL has been loaded.
                String uri = v.getTag() == null ? "" : String.valueOf(v.getTag());
                if (!FormatUtil.isEmpty(uri)) {
                    ViewPictureActivity.start(this, uri, "");
                }
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void uploadAvatar(final Uri uri) {
        // A null URI, as when the picker gives no image, ends the upload before the view model is
        // called.
        if (uri == null) {
            return;
        }

        try {
            // Both callbacks are empty, so the screen changes only if the view model updates the
            // user LiveData observed in initViews.
            getViewModel(UserViewModel.class).updateProfileWithImage(null, uri, new BindCallback() {
                @Override
                public void onError(String msg) {
                }

                @Override
                public void onSuccess() {
                }
            });
        } catch (Throwable e) {
            // Any exception from starting the upload is logged rather than thrown, so a failed
            // upload does not crash the screen.
            LogUtils.printException(e);
        }
    }
}
