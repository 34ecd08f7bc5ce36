/*
 * Runs a chat screen with either customer service or another user named by intent extras, showing
 * the history in a ListView and sending text and pictures through MessageViewModel. initView
 * builds an optional TalkEntry from the extras, creates the view model through
 * MessageViewModelFactory, wires the adapters, smiley panel and click handlers, then subscribes to
 * the view model's LiveData streams. Most callbacks reach the activity through a WeakReference and
 * drop the event once the activity is invalid. Scrolling to the top asks for older messages, and
 * ChatEventBus notifications re-request messages. Picked pictures are copied and downsized on a
 * background executor, and the resulting path is sent from the main thread.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.ExposureTracker;
import com.tormelin.analytics.AnalyticsEvents;
import com.tormelin.beandata.message.GetHostProblemResponse;
import com.tormelin.beandata.message.HotProblemRepInfo;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.common.BaseViewModelActivity;
import com.tormelin.commonlib.common.CommonConfig;
import com.tormelin.commonlib.common.ActivityUtils;
import com.tormelin.commonlib.common.DrawableUtils;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.db.entry.TalkEntry;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.commonlib.utils.DensityUtils;
import com.tormelin.commonlib.utils.KeyboardUtil;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.commonlib.utils.AppSettings;
import com.tormelin.commonlib.view.ViewBackgroundUtil;
import com.tormelin.frame.activity.ActivityTimerTask;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.UriPickCallback;
import com.tormelin.net.utils.NetExecutor;
import com.tormelin.picture.fetcher.PicturePicker;
import imageloader.ImageLoader;
import com.tormelin.reader.message.MessageView;
import com.tormelin.reader.message.adapter.SmsQuickTipAdapter;
import com.tormelin.reader.message.TalkAdapter;
import com.tormelin.reader.pop.PickTypeDialog;
import com.tormelin.reader.viewmodel.MessageViewModel;
import com.tormelin.reader.viewmodel.UserViewModel;
import com.tormelin.reader.viewmodel.factory.MessageViewModelFactory;
import com.tormelin.reader.webview.WebLauncher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

import chat.ChatConstants;
import chat.ChatEventBus;
import files.FileUtils;
import reader.changdu.com.reader.R;
import reader.changdu.com.reader.databinding.ActMessageLayoutBinding;

/**
 * Acts both as the MessageView callback target and as the single click listener for the bottom
 * panel buttons, which are told apart by view id in onClick.
 */
public class MessageActivity extends BaseViewModelActivity<ActMessageLayoutBinding> implements MessageView, View.OnClickListener {

    // view
    ListView listView;
    /**
     * Its icon shows the input mode the next tap switches to: the smiley icon while the keyboard
     * is in use, the keyboard icon while the smiley panel is open.
     */
    ImageView chatTypeImage;

    // data
    SmsQuickTipAdapter quickTipAdapter;

    // arch
    private MessageViewModelFactory viewModelFactory;
    /**
     * Stays null when initView finishes early because there is no user info, which is why onPause,
     * sendMessage and onSendContent check it before use.
     */
    private MessageViewModel viewModel;
    private TalkAdapter talkAdapter;
    /**
     * Holds the one outstanding delayed refocus, so that a newer focus change can cancel it before
     * scheduling its own.
     */
    private ActivityTimerTask pendingFocusTask;
    private boolean reported;

    /**
     * Intent extra keys shared by start, buildEntryFromIntent, onCreate and onResume; changing a
     * value breaks reading extras that were written with the old one.
     */
    public static String UID_KEY = "uid_key";
    public static String HEADER_KEY = "header_key";
    public static String NICK_KEY = "nike_key";
    public static String HEAD_FRAME_KEY = "head_frame";

    /**
     * The EditText the smiley panel types into; it defaults to the bottom input field but is
     * replaced by whichever EditText last gained focus through the adapter.
     */
    private EditText inputEdit = null;

    /**
     * Set in onCreate only for customer service, robot or uid-less chats; zero means no stay time
     * is reported in onResume.
     */
    private long enterTime = 0L;

    /**
     * Opens the screen with no extras, so buildEntryFromIntent returns null and the title stays
     * the customer service string.
     */
    public static void start(Activity act) {
        act.startActivity(new Intent(act, MessageActivity.class));
    }

    /**
     * Opens a chat with a specific peer; a non-empty uid makes buildEntryFromIntent produce a
     * TalkEntry carrying the avatar, nickname and avatar frame.
     */
    public static void start(Activity act, String uid, String header, String nike, String headFrame) {
        Intent intent = new Intent(act, MessageActivity.class);
        intent.putExtra(NICK_KEY, nike);
        intent.putExtra(HEADER_KEY, header);
        intent.putExtra(UID_KEY, uid);
        intent.putExtra(HEAD_FRAME_KEY,headFrame);
        act.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_message_layout;
    }

    @Override
    public void initView() {

        // The title falls back to the customer service string unless the extras name a uid other
        // than the service uid, in which case the peer's nickname is shown.
        TalkEntry cameTalk = buildEntryFromIntent();
        String title = getString(R.string.customer_service);
        if (null != cameTalk && !cameTalk.uid.equalsIgnoreCase(ChatConstants.SERVICE_UID)) {
            title = cameTalk.nickName;
        }

        listView = binding.lvMore;
        chatTypeImage=binding.chatImgTypeSelected;

        binding.navigationBar.setTitle(title);

        UserViewModel userViewModel = obtainViewModel(UserViewModel.class);

        UserInfoData userInfoData = userViewModel.getUserLiveData().getValue();

        // Without a logged-in user the screen closes before any view model or listener is set up,
        // so later lifecycle methods must tolerate the null fields.
        if (userInfoData == null) {
            finish();
            return;
        }

        viewModelFactory = new MessageViewModelFactory(userInfoData, cameTalk);
        viewModel = new ViewModelProvider(this, viewModelFactory).get(MessageViewModel.class);
        // Unread state is cleared before the first load, and again in onPause, so messages seen
        // here are not counted as unread.
        viewModel.markAllRead();
        viewModel.loadData();

        // The Help action in the navigation bar exists only for customer service chats.
        if (viewModel.isCustomerServiceChat()) {
            binding.navigationBar.setRightText(ResourceUtil.getString(R.string.help));
            binding.navigationBar.setUpRightViewTextColorRes(R.color.uniform_text_1);

            binding.navigationBar.setUpRightListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Throttled under the fixed key 1001 so that double taps within 1000 ms open
                    // the help page once.
                    if (!ClickUtils.canClick(1001, 1000)) {
                        return;
                    }

                    openHelp();
                }
            });
        }

        // The adapter needs the current user info to lay out rows and takes the resend listener,
        // which marks a failed entry as sending before retrying it.
        talkAdapter = new TalkAdapter(this);
        talkAdapter.setImageLoader(ImageLoader.getInstance());
        talkAdapter.setUserInfo(viewModelFactory.getUserInfo());
        talkAdapter.setOnResendClickListener(resendClickListener);
        listView.setAdapter(talkAdapter);

        listView.setSelector(getResources().getDrawable(R.color.transparent));
        listView.setDivider(getResources().getDrawable(R.color.transparent));
        listView.setFadingEdgeLength(0);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(0);
        listView.setDivider(null);
        // The scroll listener drives paging toward older messages; updateTalkList removes it once
        // a load brings no new entries.
        listView.setOnScrollListener(scrollListener);
        listView.setHeaderDividersEnabled(true);
        listView.setVisibility(View.VISIBLE);

        // ui & data interaction
        updateSendButton(binding.smsEdit.getText().toString());

        // Each text change re-evaluates whether the send button is enabled, e.g. typing a space
        // leaves it disabled.
        WeakReference<MessageActivity> activityRef = new WeakReference<>(this);

        binding.smsEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,

                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Resolves the activity through the weak reference and ignores edits once it is
                // finishing or destroyed.
                MessageActivity activity = activityRef.get();
                if (ActivityUtils.isActivityInvalid(activity)) {
                    return;
                }

                applyInputChange(activity, s);
            }

        });

        bindListeners();

        // A horizontal strip of hot-problem shortcuts, shown only in customer service chats.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.offsetChildrenHorizontal(DensityUtils.dp2px(10f));
        binding.quickTips.setLayoutManager(layoutManager);
        quickTipAdapter = new SmsQuickTipAdapter(this);
        binding.quickTips.setAdapter(quickTipAdapter);
        quickTipAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each quick-tip view carries its HotProblemRepInfo under the
                // style_click_wrap_data tag key; views without one are ignored.
                Object helpContent = v.getTag(R.id.style_click_wrap_data);
                if (helpContent == null) {
                    return;
                }

                HotProblemRepInfo helpInfo = (HotProblemRepInfo) helpContent;

                // Tapping a tip clears its red dot for good: the flag is reset in memory, stored
                // as read by name in AppSettings, and the strip is redrawn, so showHotProblems
                // keeps it off on later loads.
                if (helpInfo.isRedNotice) {
                    helpInfo.isRedNotice = false;
                    AppSettings.getInstance().markProblemRead(helpInfo.name);
                    RecyclerView.Adapter adapter = quickTipAdapter;

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                // The problem name itself is sent as a text message to customer service.
                MessageActivity.getViewModel(MessageActivity.this).sendTextMessage(helpInfo.name);
            }
        });

        // Observers are registered after the adapters exist, because the LiveData callbacks write
        // straight into talkAdapter and quickTipAdapter.
        binding.quickTips.setVisibility(viewModel.isCustomerServiceChat() ? View.VISIBLE : View.GONE);

        observeViewModel();

        initSmileyView();

        noop();

        applyStyles();

        binding.btnSend.setOnClickListener(this);
        binding.tvHelpInfo.setOnClickListener(this);
        binding.closeService.setOnClickListener(this);
        binding.chatImgTypeSelected.setOnClickListener(this);
        binding.smsEdit.setOnClickListener(this);
        binding.imagePick.setOnClickListener(this);
    }

    /**
     * Refocuses the input and raises the soft keyboard 100 ms later, giving the smiley panel time
     * to close first.
     */
    private void focusInputDelayed() {
        if (null == inputEdit) {
            inputEdit = (binding.smsEdit);
        }

        delayWork(new Runnable() {

            @Override
            public void run() {
                inputEdit.requestFocus();
                KeyboardUtil.showSoftInput(inputEdit);

            }
        }, 100);
    }

    private void observeViewModel() {
        WeakReference<MessageActivity> activityRef = new WeakReference<>(this);

        // Full message lists replace the adapter data and scroll to the newest entry.
        viewModel.getMessages().observe(this, (talkDataList) -> {
            MessageActivity activity = activityRef.get();
            if (ActivityUtils.isActivityInvalid(activity)) {
                return;
            }

            applyTalkLoad(activity, talkDataList);
        });

        // Results of loading older messages; a null or same-sized list ends paging by removing the
        // scroll listener.
        viewModel.getMoreMessages().observe(this, (newTalkDataList) -> {

            MessageActivity activity = activityRef.get();
            if (ActivityUtils.isActivityInvalid(activity)) {
                return;
            }

            applyTalkUpdate(activity, newTalkDataList);
        });

        // A refresh signal from the view model triggers a new message request; the emitted value
        // itself is not used.
        viewModel.getRefreshSignal().observe(this, (someTime) -> {

            MessageActivity activity = activityRef.get();
            if (ActivityUtils.isActivityInvalid(activity)) {
                return;
            }

            getViewModel(activity).requestMessages();

        });

        // The string from getToast is used as the input field's hint text, not shown as a toast.
        viewModel.getToast().observe(this, (userInputPlaceHolder) -> {

            MessageActivity activity = activityRef.get();
            if (ActivityUtils.isActivityInvalid(activity)) {
                return;
            }

            applyInputHint(activity, userInputPlaceHolder);
        });

        // Hot problems fill the quick-tip strip after local read marks are applied.
        viewModel.getHostProblem().observe(this, (helpInfos) -> {
            MessageActivity activity = activityRef.get();
            if (ActivityUtils.isActivityInvalid(activity)) {
                return;
            }

            applyHotProblems(activity, helpInfos);

        });

        // Shows the close-service button only while the view model reports an active customer
        // service session.
        viewModel.getCustomerService().observe(this, (atServiceData) -> {
            MessageActivity activity = activityRef.get();
            if (ActivityUtils.isActivityInvalid(activity)) {
                return;
            }

            applyServiceVisible(activity, atServiceData);
        });
    }

    /**
     * These static forwarders let the weak-reference callbacks call the activity's private methods
     * on the resolved instance.
     */
    private static TalkAdapter getTalkAdapter(MessageActivity activity) {
        return activity.talkAdapter;
    }

    private static MessageViewModel getViewModel(MessageActivity activity) {
        return activity.viewModel;
    }

    private static void handlePickedImage(MessageActivity activity, Uri uri) {
        activity.compressAndSendImage(uri);
    }

    private static void applyServiceVisible(MessageActivity activity, Boolean atService) {
        activity.updateServiceVisible(atService);
    }

    /**
     * atService is unboxed here, so the LiveData must not emit null.
     */
    private void updateServiceVisible(Boolean atService) {
        if (binding != null) {
            binding.closeService.setVisibility(atService ? View.VISIBLE : View.GONE);
        }
    }

    private static void onEditFocusChanged(MessageActivity activity, View view, boolean hasFocus) {
        activity.onInputFocus(view, hasFocus);
    }

    private static void applyInputHint(MessageActivity activity, String hint) {
        activity.setInputHint(hint);
    }

    private static void applyHotProblems(MessageActivity activity, GetHostProblemResponse problemResponse) {
        activity.showHotProblems(problemResponse);
    }

    private static void applyPickType(MessageActivity activity, int pickType) {
        activity.pickImage(pickType);
    }

    private static void applyTalkUpdate(MessageActivity activity, List<TalkEntry> updatedEntryList) {
        activity.updateTalkList(updatedEntryList);
    }

    private static void applyTalkLoad(MessageActivity activity, List<TalkEntry> fetchedEntryList) {
        activity.appendTalkList(fetchedEntryList);
    }

    private static void applyInputChange(MessageActivity activity, CharSequence input) {
        activity.updateSendButton(input);
    }

    private static void applyHideKeyboard(MessageActivity activity) {
        activity.hideKeyboard();
    }

    private static void applyHideSmiley(MessageActivity activity) {
        activity.hideSmileyPanel();
    }

    /**
     * Wires the adapter's row callbacks and the chat event bus; it runs after talkAdapter exists
     * and relies on viewModel to decide whether the input panel is shown.
     */
    private void bindListeners() {
        WeakReference<MessageActivity> activityRef = new WeakReference<>(this);
        talkAdapter.setOnEditFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                MessageActivity activity = activityRef.get();
                if (ActivityUtils.isActivityInvalid(activity)) {
                    return;
                }

                onEditFocusChanged(activity, v, hasFocus);
            }
        });
        talkAdapter.setOnEvaluateClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Throttled per view id for 1000 ms so that one rating is not submitted twice.
                if (!ClickUtils.canClick(v.getId(), 1000)) {
                    return;
                }

                // The chosen rating is looked up in evaluateTags at index comment_tag, and its
                // Type and Name go to submitNote with the comment text; any failure, such as a
                // missing tag or an out-of-range index, is only logged.
                try {
                    TalkEntry talkEntry = (TalkEntry) v.getTag(R.id.style_click_wrap_data);
                    JSONObject tag = talkEntry.msgTrans.evaluateTags.get(talkEntry.msgTrans.comment_tag);
                    int type = tag.optInt("Type");
                    String name = tag.optString("Name");
                    String content = talkEntry.msgTrans.comment_str;
                    String desc = talkEntry.msgTrans.comment_content;
                    // A missing description is sent as an empty string rather than null.
                    if (desc == null) desc = "";
                    MessageActivity.getViewModel(MessageActivity.this).submitNote(type, name, content, desc, talkEntry);
                } catch (Throwable e) {
                    LogUtils.logError(e);
                }
            }
        });
        talkAdapter.setOnTalkClickListener(talkClickListener);
        talkAdapter.setOnImageClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Image rows carry their TalkEntry under the style_click_wrap_data key; untagged
                // views do nothing.
                final TalkEntry msgData = (TalkEntry) v.getTag(R.id.style_click_wrap_data);

                if (msgData == null) {
                    return;
                }

                // A msg that names an existing local file is a picture sent from this device, so
                // it opens from disk before any server fields are checked.
                if (!TextUtils.isEmpty(msgData.msg) && new File(msgData.msg).exists()) {
                    ViewPictureActivity.start(MessageActivity.this, msgData.msg, "chat");
                    return;
                }

                if (msgData.msgTrans == null) {
                    return;
                }

                // For messageType 1 a non-empty link takes priority over showing the picture.
                if (msgData.msgTrans.messageType == 1 && !TextUtils.isEmpty(msgData.msgTrans.linkUrl)) {
                    executeNdAction(msgData.msgTrans.linkUrl);
                    return;
                }


                // Nothing opens when there is neither a local file, a link nor a large picture
                // URL.
                if (TextUtils.isEmpty(msgData.msgTrans.bigPicture)) {
                    return;
                }

                ViewPictureActivity.start(MessageActivity.this, msgData.msgTrans.bigPicture, "chat");
            }
        });

        // Read-only conversations hide the whole input panel.
        binding.panelBottom.setVisibility(viewModel.isReadOnly() ? View.GONE : View.VISIBLE);

        // Every bus notification re-requests messages; onDestroy clears the bus observers.
        ChatEventBus.getInstance().addObserver(new java.util.Observer() {
            @Override
            public void update(Observable o, Object arg) {
                MessageActivity activity = activityRef.get();
                if (ActivityUtils.isActivityInvalid(activity)) {
                    return;
                }

                getViewModel(activity).requestMessages();
            }
        });
    }

    /**
     * Copies the picked image into the external cache, re-encodes it if it is larger than 5 MB,
     * then sends the resulting path from the main thread via onSendContent.
     */
    private void compressAndSendImage(final Uri uriArg) {
        final Context appContext = getApplicationContext();

        showWait();

        WeakReference<MessageActivity> activityRef = new WeakReference<>(this);

        NetExecutor.getExecutor().execute(new Runnable() {

            @Override
            public void run() {

                try {

                    // The cache file is named by the current time in milliseconds, so each pick
                    // gets a new file.
                    File file = new File(appContext.getExternalCacheDir(), String.valueOf(System.currentTimeMillis()));

                    FileUtils.copyUriToFile(appContext, uriArg, file.getPath());

                    // 5 MB is 5 * 1024 * 1024 = 5242880 bytes.
                    final long MAX_SIZE = 5 * 1024 * 1024;

                    // oversized pictures are downsampled and re-encoded in place
                    if (file.length() > MAX_SIZE) {

                        // The size-based factor is the file size divided by 5 MB, rounded down,
                        // plus one; a 12 MB file gives 12 / 5 = 2, then 3.
                        int scale = (int) (file.length() / MAX_SIZE);

                        scale += 1;

                        // Reads only the image dimensions, without allocating pixels, to derive a
                        // second scale factor.
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getPath(), opt);

                        int displayMetrics[] = new int[2];
                        displayMetrics[0] = 1440;
                        displayMetrics[1] = 2560;
                        // The dimension factor averages the integer width and height ratios
                        // against 1440 x 2560; a 4000 x 3000 picture gives (4000/1440 + 3000/2560)
                        // / 2 = (2 + 1) / 2 = 1, so a 12 MB file of that size decodes with sample
                        // size max(3, 1) = 3.
                        scale = Math.max(
                                scale,
                                (opt.outWidth
                                        / displayMetrics[0]
                                        + opt.outHeight
                                        / displayMetrics[1]) / 2);

                        // The second decode loads real pixels at the chosen sample size.
                        opt.inJustDecodeBounds = false;
                        opt.inSampleSize = scale;

                        Bitmap newBitmap = BitmapFactory.decodeFile(
                                file.getPath(), opt);
                        // The downsampled bitmap overwrites the same cache file as a quality-100
                        // JPEG, so the path below always names the final file.
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(file);
                            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        } catch (IOException e) {
                            LogUtils.logError(e);
                        } finally {
                            FileUtils.closeQuietly(out);
                        }
                    }

                    final String path = file.getPath();

                    // UI work returns to the main thread, and only if the activity is still valid;
                    // the wait dialog is hidden there.
                    ThreadHelper.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            MessageActivity activity = activityRef.get();
                            if (ActivityUtils.isActivityInvalid(activity)) {
                                return;
                            }

                            activity.hideWait();

                            activity.onSendContent(path);
                        }
                    });
                } catch (Throwable e) {
                    throw rethrow(e);
                }
            }

            // rethrows checked exceptions unchanged out of run()
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
    }

    /**
     * Returns null when the uid extra is missing or empty, which the factory and initView treat as
     * a customer service chat.
     */
    private TalkEntry buildEntryFromIntent() {

        String entryUid = getIntent().getStringExtra(UID_KEY);

        String entryHeader = getIntent().getStringExtra(HEADER_KEY);

        String entryNick = getIntent().getStringExtra(NICK_KEY);

        String entryFrame = getIntent().getStringExtra(HEAD_FRAME_KEY);


        if (!TextUtils.isEmpty(entryUid)) {

            TalkEntry entry = new TalkEntry();
            entry.uid = entryUid;
            entry.headUrl = entryHeader;
            entry.nickName = entryNick;
            entry.headFrameUrl = entryFrame;
            return entry;
        }

        return null;
    }

    /**
     * Only focus gain is handled: 500 ms later the view is refocused with the caret at the end of
     * its text, and an EditText becomes the smiley panel's target.
     */
    private void onInputFocus(View view, boolean focus) {

        if (focus) {

            // Cancels an earlier pending refocus so that only the latest focused view is restored.
            if (pendingFocusTask != null) {
                removeWork(pendingFocusTask);
            }


            WeakReference<View> viewRef = new WeakReference<>(view);

            // The view is held weakly and checked before use, because the row may be recycled or
            // detached before the task runs.
            pendingFocusTask = new ActivityTimerTask() {

                @Override
                protected void doWork() {
                    View view = viewRef.get();
                    if (ActivityUtils.isViewInvalid(view)) {
                        return;
                    }

                    view.requestFocus();

                    if (view instanceof EditText) {
                        EditText editText = (EditText) view;
                        editText.setSelection(editText.getText().length());
                    }
                }
            };

            // If the view is an EditText it becomes inputEdit right away, before the delayed
            // refocus runs.
            delayWork(pendingFocusTask, 500);

            if (view instanceof EditText) {
                inputEdit = (EditText) view;
            }
        }
    }

    private void setInputHint(String hint) {

        if (binding == null) {
            return;
        }

        binding.smsEdit.setHint(hint);
    }

    /**
     * A tip keeps its red dot only when the server marks it and AppSettings has no read mark for
     * its name; a null response leaves the strip unchanged.
     */
    private void showHotProblems(GetHostProblemResponse problemResponse) {

        if (problemResponse != null) {

            if (problemResponse.problemList != null) {
                for (HotProblemRepInfo info : problemResponse.problemList) {
                    info.isRedNotice = !AppSettings.getInstance().isProblemRead(info.name) && info.isRedNotice;
                }
            }

            // A null problemList is passed through to the adapter as it is.
            quickTipAdapter.setProblems(problemResponse.problemList);
        }
    }

    /**
     * Opens the camera or the album depending on the type chosen in PickTypeDialog; the picked Uri
     * goes on to compressAndSendImage.
     */
    private void pickImage(int pickType) {
        WeakReference<MessageActivity> activityRef = new WeakReference<>(this);

        UriPickCallback pickCallback = new UriPickCallback() {

            @Override
            public void onPicked(Uri uri) {

                MessageActivity activity = activityRef.get();
                if (ActivityUtils.isActivityInvalid(activity)) {
                    return;
                }

                handlePickedImage(activity, uri);

            }
        };

        // Any other type value opens neither picker.
        if (PickTypeDialog.TYPE_CAMERA == pickType) {
            PicturePicker.takePhoto(this, false, pickCallback);
        }

        if (PickTypeDialog.TYPE_ALBUM == pickType) {
            PicturePicker.pickFromAlbum(this, false, pickCallback);
        }
    }

    /**
     * Applies a page of older messages while keeping the view anchored on the rows the user was
     * looking at.
     */
    private void updateTalkList(List<TalkEntry> newTalkDataList) {

        // A null result means paging is over, so the scroll listener is removed and reaching the
        // top no longer loads.
        if (newTalkDataList == null) {
            listView.setOnScrollListener(null);
            return;
        }

        // With 20 rows shown and 35 received, row 15 is selected, which is where the former first
        // row sits when the 15 new entries come before it.
        int oldSize = talkAdapter.getCount();
        int newSize = newTalkDataList.size();
        if (oldSize != newSize) {
            talkAdapter.setData(newTalkDataList);
            talkAdapter.notifyDataSetChanged();
            // An unchanged count likewise removes the scroll listener, so adapter scroll-state
            // updates and exposure tracking stop too.
            listView.setSelection(newSize - oldSize);
        } else {
            listView.setOnScrollListener(null);
        }
    }

    /**
     * Replaces the adapter data with the fetched list and jumps to the last entry; null or empty
     * results leave the current rows in place.
     */
    private void appendTalkList(List<TalkEntry> fetchedTalkList) {

        if (fetchedTalkList == null) {
            return;
        }

        int size = fetchedTalkList.size();

        if (size > 0) {
            talkAdapter.setData(fetchedTalkList);
            talkAdapter.notifyDataSetChanged();
            listView.setSelection(fetchedTalkList.size() - 1);
        }
    }

    /**
     * Whitespace-only input counts as empty, e.g. "  " trims to length 0 and disables sending.
     */
    private void updateSendButton(CharSequence content) {
        if (content.toString().trim().length() > 0) {
            binding.btnSend.setEnabled(true);
        } else {
            binding.btnSend.setEnabled(false);
        }
    }

    /**
     * Hides the soft keyboard using the smiley view's window token.
     */
    private void hideKeyboard() {

        if (binding == null) {
            return;
        }

        KeyboardUtil.hideSoftInput(binding.smileyView);
    }

    /**
     * Only acts when the panel is open, and restores the smiley icon so the toggle shows the right
     * next mode.
     */
    private void hideSmileyPanel() {
        if (binding != null && binding.smileyView.isShowing()) {
            chatTypeImage.setImageResource(R.drawable.chat_smiley_icon);
            binding.smileyView.setShow(false);
        }
    }

    /**
     * Builds the backgrounds in code: a white rounded card with a 1 dp border for the close
     * button, a fading line, a rounded input box, and a selector for the send icon.
     */
    private void applyStyles() {

        GradientDrawable closeBGDrawable = DrawableUtils.createStrokeDrawable(this, Color.parseColor("#ffffff"), Color.parseColor("#ffcfcf"), DensityUtils.dp2px(1f), DensityUtils.dp2px(16f));

        ViewBackgroundUtil.setBackground(binding.closeService, closeBGDrawable);

        GradientDrawable lineDrawable = DrawableUtils.createGradientDrawable(this, new int[]{Color.parseColor("#9fe5e5e5"), Color.parseColor("#00000000")}, GradientDrawable.Orientation.BOTTOM_TOP, 0.2f, 0.2f, 0, 0, 0);

        ViewBackgroundUtil.setBackground(binding.line, lineDrawable);

        GradientDrawable selectedDrawable = DrawableUtils.createRoundDrawable(this, Color.parseColor("#f5f5f5"), DensityUtils.dp2px(18f));

        ViewCompat.setBackground(binding.chatLayoutTypeSelected, selectedDrawable);

        // The send icon switches between its disabled and enabled drawables as updateSendButton
        // changes the enabled state.
        Drawable sendDrawable = DrawableUtils.createEnableSelector(ResourceUtil.getDrawable(R.drawable.chat_send_disable), ResourceUtil.getDrawable(R.drawable.chat_send_enable));

        binding.btnSend.setImageDrawable(sendDrawable);
    }

    private void noop() {

    }

    /**
     * Passes the scroll state to the adapter and, once scrolling stops, checks for paging and
     * records exposure.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (getTalkAdapter(MessageActivity.this) != null) {
                getTalkAdapter(MessageActivity.this).setScrollState(scrollState);
            }

            // Stopping with the first row visible asks the view model for older messages, whose
            // result arrives through getMoreMessages.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listView != null) {
                if (listView.getFirstVisiblePosition() == 0) {
                    getViewModel(MessageActivity.this).loadMessages(true);
                }
            }

            // 监听停留
            if (scrollState == SCROLL_STATE_IDLE) {
                // trackPosition is used as the event id when positive, otherwise the fixed value
                // 20010101L.
                ExposureTracker.trackExposure(listView, AnalyticsEvents.createEventData(trackPosition > 0 ? trackPosition : 20010101L, ""));
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }
    };


    /**
     * Points the smiley panel at the bottom input, starts it hidden, and sets style 1 with its
     * extra smiley function turned off.
     */
    private void initSmileyView() {
        binding.smileyView.setParam(binding.smsEdit);
        binding.smileyView.setStyle(1);
        binding.smileyView.setShow(false);
        binding.smileyView.setIsShowSmileyFunc(false);
    }

    /**
     * Opens the smiley panel when run; onClick cancels any pending run before scheduling a new one
     * 100 ms after hiding the keyboard.
     */
    public ActivityTimerTask smileyTask = new ActivityTimerTask() {
        @Override
        protected void doWork() {
            if (binding != null) {
                binding.smileyView.setShow(true);
            }
        }
    };

    /**
     * Retries a failed message from its row's resend button.
     */
    private View.OnClickListener resendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Throttled by the view's hash code for 1000 ms rather than by id, since every row's
            // button may share one id.
            if (!ClickUtils.canClick(v.hashCode(), 1000)) {
                return;
            }

            TalkEntry data = (TalkEntry) v.getTag(R.id.style_click_wrap_data);
            if (data == null) {
                return;
            }

            // -1 marks a message that is being sent
            if (data.sendSuccess == -1) {
                return;
            }

            // -1 marks the entry as sending before the redraw, so the row changes state at once
            // and a second tap returns early.
            data.sendSuccess = -1;
            getTalkAdapter(MessageActivity.this).notifyDataSetChanged();
            sendMessage(data);
        }
    };


    /**
     * Returns true only when the view is a LinearLayout and the touch lies outside its on-window
     * bounds; a touch exactly on an edge counts as outside, and any other view or null gives
     * false.
     */
    public boolean isTouchOutsidePanel(View view, MotionEvent ev) {
        if (null != view && view instanceof LinearLayout) {
            int x = 0;
            int y = 0;
            int[] loc = new int[]{x, y};
            view.getLocationInWindow(loc);
            int left = loc[0];
            int top = loc[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            // Window coordinates from getLocationInWindow are compared with the event's x and y as
            // delivered to the activity.
            return (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) ? false : true;
        }
        return false;
    }

    /**
     * Makes the smiley panel insert into the last focused EditText, or into the bottom input if
     * none has been focused.
     */
    public void bindSmileyEdit() {
        if (inputEdit == null) {
            inputEdit = (binding.smsEdit);
        }
        if (binding != null) {
            binding.smileyView.setEditText(inputEdit);
        }
    }

    /**
     * The field is cleared before sending, which runs the text watcher and disables the send
     * button again.
     */
    public void sendInput() {

        String msg = binding.smsEdit.getText().toString();
        binding.smsEdit.setText("");

        viewModel.sendTextMessage(msg);
    }

    /**
     * Hands the entry to the view model's sendImage; resending goes through this path whatever the
     * entry holds.
     */
    public void sendMessage(TalkEntry data) {
        if (viewModel != null) {
            viewModel.sendImage(data);
        }
    }

    /**
     * Opens the help web page with the product id and mt=4 as query parameters.
     */
    public void openHelp() {
        WebLauncher.open(this, CommonConfig.HELP_URL + "?client_proid=" + CommonConfig.PRO_ID + "&mt=4");
    }

    /**
     * On each touch down outside the input panel the keyboard is hidden; if that check throws, the
     * activity is finished instead.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            if (ev.getAction() == MotionEvent.ACTION_DOWN && null != binding && null != binding.panelBottom) {
                // 点击输入面板以外的区域时隐藏键盘
                if (isTouchOutsidePanel(binding.panelBottom, ev)) {
                    KeyboardUtil.hideSoftInput(binding.panelBottom);// 隐藏键盘
                }
            }

        } catch (Exception e) {
            try {
                finish();
            } catch (Exception e2) {
                LogUtils.logError(e2);
            }
        }

        // Events go to the window's view hierarchy first, and only unconsumed ones reach
        // onTouchEvent; super.dispatchTouchEvent is not called.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Hides the keyboard before finishing so it does not stay open over the previous screen.
     */
    @Override
    public void finish() {
        if (binding != null && binding.smsEdit != null) KeyboardUtil.hideSoftInput(binding.smsEdit);
        super.finish();
    }

    @Override
    protected ActMessageLayoutBinding bindView(View view) {
        return ActMessageLayoutBinding.bind(view);
    }

    /**
     * Also receives the cache path of a compressed picture from compressAndSendImage and sends it
     * through sendTextMessage.
     */
    @Override
    public void onSendContent(String content) {
        if (viewModel != null) {
            viewModel.sendTextMessage(content);
        }
    }

    /**
     * Back first closes an open smiley panel and leaves the screen only on a later press.
     */
    @Override
    public void onBackPressed() {
        if (binding != null && binding.smileyView.isShowing()) {
            binding.smileyView.setShow(false);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * All bottom-panel buttons share one handler, throttled per view id for 1500 ms.
     */
    @Override
    public void onClick(View view) {

        if (!ClickUtils.canClick(view.getId(), 1500)) {
            return;
        }

        switch (view.getId()) {
            case R.id.btn_send:
                sendInput();
                break;
            case R.id.close_service:
                viewModel.requestClearHistory();
                break;
            case R.id.chat_img_type_selected:
                // 选择聊天方式
                if (binding.smileyView.isShowing()) {
                    // Switching back to the keyboard schedules input focus 100 ms ahead, then
                    // closes the panel.
                    chatTypeImage.setImageResource(R.drawable.chat_smiley_icon);
                    focusInputDelayed();
                    binding.smileyView.setShow(false);
                } else {
                    // Switching to smileys hides the keyboard and binds the target field before
                    // the panel opens 100 ms later.
                    chatTypeImage.setImageResource(R.drawable.chat_keyboard_icon);
                    hideKeyboard();
                    bindSmileyEdit();
                    removeWork(smileyTask);
                    delayWork(smileyTask, 100L);
                }
                break;
            case R.id.sms_edit:
                if (binding.smileyView.isShowing()) {
                    chatTypeImage.setImageResource(R.drawable.chat_smiley_icon);
                    binding.smileyView.setShow(false);
                }
                break;
            case R.id.tv_help_info:
                openHelp();
                break;
            case R.id.image_pick:
                PickTypeDialog pickTypeDialog = new PickTypeDialog(getActivity(), ResourceUtil.getString(R.string.send_picture));
                // The dialog is shown only while the activity is alive, but its pick listener is
                // attached either way.
                if (!isFinishing() && !isDestroyed()) {
                    pickTypeDialog.showDialog();
                }

                WeakReference<MessageActivity> activityRef = new WeakReference<>(this);

                pickTypeDialog.setOnPickListener(new PickTypeDialog.OnPickListener() {
                    @Override
                    public void onPick(int pickType) {
                        MessageActivity activity = activityRef.get();
                        if (activity != null) {
                            applyPickType(activity, pickType);
                        }
                        pickTypeDialog.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * Records the entry time before the base onCreate runs, for customer service, robot or
     * uid-less chats only.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String entryUid = getIntent().getStringExtra(UID_KEY);
        if (TextUtils.isEmpty(entryUid) || ChatConstants.SERVICE_UID.equalsIgnoreCase(entryUid) || ChatConstants.ROBOT_UID.equalsIgnoreCase(entryUid)) {
            enterTime = System.currentTimeMillis();
        }

        // The base class is expected to inflate the layout and call initView from here.
        super.onCreate(savedInstanceState);
    }

    /**
     * Removes every observer of the shared bus, not only the one added in bindListeners.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChatEventBus.getInstance().deleteObservers();
    }

    /**
     * Marks the conversation read on leaving, so messages that arrived while it was open do not
     * show as unread.
     */
    @Override
    protected void onPause() {
        if (viewModel != null) {
            viewModel.markAllRead();
        }
        super.onPause();
    }

    /**
     * Reports the time from onCreate to the first resume once, guarded by isUpLoadTime.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (enterTime > 0 && !isUpLoadTime) {
            isUpLoadTime = true;
            long durationMs = System.currentTimeMillis() - enterTime;
            String entryUid = getIntent().getStringExtra(UID_KEY);
            // Uses 40000016L when the uid is non-empty and not the service uid, which after
            // onCreate's filter means the robot chat, otherwise 40000015L, with duration type 7.
            AnalyticsReporter.reportDuration(!TextUtils.isEmpty(entryUid) && !ChatConstants.SERVICE_UID.equalsIgnoreCase(entryUid) ? 40000016L : 40000015L, 7, durationMs);
        }
    }

    @Override
    protected boolean useImmersiveStatusBar() {
        return true;
    }

    @Override
    public boolean supportSwipeBack() {
        return true;
    }

    /**
     * Handles taps on message rows and row children; taps on anything without a TalkEntry tag
     * close the keyboard and smiley panel.
     */
    private View.OnClickListener talkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The plain tag is tried before the style_click_wrap_data key, so a view with both
            // uses the plain one.
            Object tag = v.getTag();

            if (tag == null) {
                tag = v.getTag(R.id.style_click_wrap_data);
            }

            // Entries without msgTrans are ignored.
            if (tag != null && tag instanceof TalkEntry) {
                TalkEntry talkData = (TalkEntry) tag;

                if (talkData.msgTrans == null) return;

                int type = talkData.msgTrans.messageType;
                // Types 1, 2 and 105 open their link.
                if (type == 1 || type == 2 || type == 105) {
                    executeNdAction(talkData.msgTrans.linkUrl);
                } else if (type == 100) {
                    // For type 100 the help and no_help children vote on the message, and any
                    // other part of the row opens the link; other types do nothing.
                    int id = v.getId();
                    if (id == R.id.help) {
                        viewModel.voteMessage(talkData, true);
                    } else if (id == R.id.no_help) {
                        viewModel.voteMessage(talkData, false);
                    } else {
                        executeNdAction(talkData.msgTrans.linkUrl);
                    }
                }
            } else {
                // Tapping empty chat area dismisses both input surfaces.
                applyHideKeyboard(MessageActivity.this);
                applyHideSmiley(MessageActivity.this);
            }
        }
    };


}
