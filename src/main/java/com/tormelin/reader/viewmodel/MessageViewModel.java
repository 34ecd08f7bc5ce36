/*
 * Drives one chat screen: it pages stored messages from a per-user local store into LiveData,
 * sends text and image messages to the server, and polls the server for replies. A send goes from
 * sendTextMessage or sendImage through sendPendingMessage and uploadMessage, then the HTTP result
 * goes to handleSendResponse or handleSendFailure, which update the stored row and republish the
 * list. Every async callback holds the view model only through a WeakReference, and a matching
 * call* helper drops the result once the view model has been collected. A Timer posts a refresh
 * signal every 20 seconds until onCleared cancels it. For the customer-service peer it also
 * fetches tips and a welcome message, and it handles votes, feedback notes and clearing history
 * through the same request and callback pattern.
 */
package com.tormelin.reader.viewmodel;

import app.net.response.ProgressListener;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import chat.ChatConstants;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.message.GetHostProblemResponse;
import com.tormelin.beandata.message.WelcomeWordResponse;
import com.tormelin.bookread.common.BitmapUtils;
import com.tormelin.bookread.lib.util.StringUtil;
import app.config.AppConfig;
import com.tormelin.commonlib.analytics.AnalyticsParams;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.db.entry.TalkEntry;
import com.tormelin.commonlib.db.execute.DbCallback;
import com.tormelin.commonlib.db.execute.TalkDbExecutor;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.commonlib.utils.AppSettings;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.data.MultipartBody;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.net.utils.NetExecutor;
import com.tormelin.reader.R;
import com.tormelin.reader.message.data.MsgDataHelper;
import com.tormelin.reader.net.response.Response_3011;
import com.tormelin.reader.net.response.SendMessageResponse;
import com.tormelin.reader.utils.DateUtils;

import org.xmlpull.v1.XmlPullParser;

import prefs.PreferenceStore;
import request.RequestBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MessageViewModel extends BaseViewModel {
    /**
     * Only the uid of this entry is read here, to open the per-user store in the constructor and
     * again in reloadStore.
     */
    private TalkEntry myEntry;
    /**
     * The chat peer: its uid picks the rows to query, the request target and the kind of chat, and
     * its nickname and avatar are copied into every entry built here.
     */
    private TalkEntry otherEntry;
    /**
     * reloadStore replaces this executor, and every read and write goes through whichever instance
     * is current at the time of the call.
     */
    private TalkDbExecutor store;
    public final int refreshIntervalMs = 20000;
    private MutableLiveData<List<TalkEntry>> messages;
    private MutableLiveData<List<TalkEntry>> moreMessages;
    /**
     * Written only by the Timer task; observers decide what a refresh means.
     */
    private MutableLiveData<Boolean> refreshSignal;
    private Timer refreshTimer;

    public MessageViewModel(TalkEntry myEntry, TalkEntry otherEntry) {
        this.myEntry = myEntry;
        this.otherEntry = otherEntry;

        // The store must exist before loadMessages, because that call queries it at once.
        store = new TalkDbExecutor(myEntry.uid);
        loadMessages(false);

        // The timer starts after the first page load is requested; with a delay of 0 its first
        // tick fires right away, then every refreshIntervalMs (20000 ms) until onCleared cancels
        // it.
        refreshTimer = new Timer();
        // TimerTask runs on the timer's own thread, so the signal goes through postValue, which
        // LiveData allows off the main thread, rather than setValue.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 执行定时刷新操作
                getRefreshSignal().postValue(true);
            }
        }, 0, refreshIntervalMs);
    }

    public void loadTalkList(DbCallback<List<TalkEntry>> c) {
        // Forwards to the store; the results reach the caller's callback, not any LiveData here.
        store.queryTalkList(c);
    }

    /**
     * Loads one page of this chat from the store and publishes it to messages or to moreMessages,
     * depending on isLoadMore.
     */
    public void loadMessages(final boolean isLoadMore) {
        final WeakReference<MessageViewModel> weakSelf = new WeakReference<>(this);
        // nextPageOffset advances the offset on every call, including reloads with isLoadMore
        // false, so the first call queries offset 20 and the next one offset 40.
        store.queryPage(otherEntry, nextPageOffset(), new DbCallback<List<TalkEntry>>() {
            @Override
            public void onComplete(List<TalkEntry> data) {
                // The callback holds the view model only weakly, so a pending query cannot keep it
                // alive; once it has been collected, the page is dropped.
                final MessageViewModel viewModel = weakSelf.get();
                if (viewModel == null) return;

                viewModel.handleMessageList(data, isLoadMore);

            }
        });
    }

    private void handleMessageList(List<TalkEntry> data, boolean isLoadMore) {
        // A null result leaves both LiveData untouched.
        if (data == null) return;

        // After the sort the class reads index 0 as the newest entry: prependMessage inserts
        // there, and addWelcomeMessage compares against it.
        ChatConstants.sortMessages(data);

        // check the customer service state when the chat is opened.
        if (data.size() > 0) {
            //set the first entry's show time to true all the time.
            TalkEntry firstTalkEntry = data.get(data.size() - 1);
            if (firstTalkEntry != null) {
                // The oldest entry of every loaded page always shows its time header, so each page
                // starts with a timestamp.
                firstTalkEntry.showTime = true;
            }

            TalkEntry endTalkEntry = data.get(0);
            // A newest entry tagged as message type 103 turns the customer-service flag on only
            // when it carries a server msgId_s above 0; addWelcomeMessage stores its own 103
            // entries with msgId_s 0, so they never trigger this.
            if (endTalkEntry != null && endTalkEntry.msg.contains(MsgDataHelper.getFullTagString("MessageType", 103))) {
                if (endTalkEntry.msgId_s > 0) {
                    getCustomerService().setValue(true);   // on customer service
                }
            }

            // A newest entry tagged as type 104 turns the flag off, whatever its msgId_s is.
            if (endTalkEntry != null && endTalkEntry.msg.contains(MsgDataHelper.getFullTagString("MessageType", 104))) {
                getCustomerService().setValue(false);   // not on customer service already
            }
        }

        // Older pages go to a separate LiveData, so observers can append them instead of replacing
        // the current list.
        if (isLoadMore) {
            getMoreMessages().setValue(data);
        } else {
            getMessages().setValue(data);
        }
    }

    public void refreshMessages() {
        // Sets the same list object again so observers redraw after entries were changed in place;
        // a null value is republished as null.
        List<TalkEntry> list = getMessages().getValue();
        getMessages().setValue(list);
    }

    public void countUnread(DbCallback<Integer> c) {
        // The count is delivered only to the callback.
        store.countUnread(otherEntry, c);
    }

    // send image
    public void sendImage(TalkEntry content) {
        // Images take the same path as text; sendPendingMessage tells them apart only by whether
        // entry.msg names an existing file.
        sendPendingMessage(content);
    }

    // if the message is an image file, encode it first, then upload
    private synchronized void sendPendingMessage(TalkEntry entry) {
        // A message whose text is an existing file path is treated as an image and sent as bytes;
        // anything else is sent as text with no body bytes.
        if (new File(entry.msg).exists()) {
            final WeakReference<MessageViewModel> weakSelf = new WeakReference<>(this);
            // Decoding and compressing happen on the network executor so the main thread is not
            // blocked; synchronized covers only this dispatch, not the background work.
            NetExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    byte[] byteArray = null;
                    Bitmap bmp = null;
                    try {

                        // try-with-resources closes the stream before compressing; only the
                        // decoded bitmap is kept.
                        try (InputStream in = AppConfig.context.getContentResolver().openInputStream(Uri.fromFile(new File(entry.msg)))) {
                            bmp = BitmapFactory.decodeStream(in);
                        }
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // If decodeStream returned null, this throws, the catch logs it, byteArray
                        // stays null, and the send is reported as failed on the main thread.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byteArray = baos.toByteArray();
                        // The JPEG bytes are wrapped as a multipart part named "Image" and sent as
                        // the request body.
                        byteArray = MultipartBody.encode(new MultipartBody.Part("Image", byteArray));

                    } catch (FileNotFoundException e) {
                        LogUtils.logException(e);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    } finally {
                        // The bitmap is recycled on success and on failure alike, once its bytes
                        // have been copied out.
                        BitmapUtils.recycle(bmp);
                    }

                    // A final copy is needed for the main-thread Runnable to capture the result.
                    final byte[] PendingBytes = byteArray;
                    // The result goes back to the main thread because the handlers call setValue
                    // on LiveData, which must run there.
                    ThreadHelper.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // Null bytes mean decoding or encoding failed; the entry is then
                            // marked as not sent instead of being uploaded.
                            if (PendingBytes == null) {
                                callSendFailure(weakSelf, entry);
                                return;
                            }
                            final MessageViewModel viewModel = callUploadMessage(weakSelf, entry, PendingBytes);
                            if (viewModel == null) return;
                        }
                    });
                }
            });
        } else {
            // Text path: the body bytes are null, so uploadMessage sends the message text instead.
            uploadMessage(entry, null);
        }
    }

    /**
     * Each call* helper follows the same pattern: resolve the weak reference, run the handler if
     * the view model is still alive, and return it or null.
     */
    private MessageViewModel callUploadMessage(WeakReference<MessageViewModel> weak, TalkEntry entry, byte[] bytes) {
        final MessageViewModel viewModel = weak.get();
        if (viewModel == null)
            return null;

        viewModel.uploadMessage(entry, bytes);
        return viewModel;
    }

    // upload message to server
    private void uploadMessage(TalkEntry entry, final byte[] PendingBytes) {
        // 上传
        RequestBuilder builder = new RequestBuilder(false);
        // The message is always addressed to the peer's uid.
        builder.add("ToUserId", otherEntry.uid);
        //图片就不再传正文了
        builder.add("Message", PendingBytes == null ? Html.fromHtml(entry.msg).toString() : "");
        builder.add("ClientId", AppSettings.getAutoUuid());
        // ChatGuid is added only when the entry's parsed transform has a non-empty one.
        if (entry.msgTrans != null && !TextUtils.isEmpty(entry.msgTrans.chatGuid)) {
            builder.add("ChatGuid", entry.msgTrans.chatGuid);
        }


        //判断是否是自然日首条信息
        String todayDate = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        int isFirstMessageToday = 0;
        try {
            SharedPreferences preferences = PreferenceStore.INSTANCE.getPreferences("sms", Context.MODE_PRIVATE);
            String SMS_date = preferences.getString("sendDate", "");
            if (SMS_date != null)
                isFirstMessageToday = SMS_date.equalsIgnoreCase(todayDate) ? 0 : 1;
            else
                isFirstMessageToday = 0;

            if (isFirstMessageToday == 1) {
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString("sendDate", todayDate);
                edit.apply();
            }
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
        builder.add("DayFirst", isFirstMessageToday);

        // Request code 41000 selects the send endpoint; the same code is set on the request below.
        String requestObj = builder.buildUrl(41000);
        // Entries without a local id are inserted before the request, so a failure later has a row
        // to update with sendSuccess 0.
        if (entry.msgId <= 0) {
            store.insert(entry);
        }

        final WeakReference<MessageViewModel> weakSelf = new WeakReference<>(this);
        this.httpHelper.newRequest()
                .responseType(SendMessageResponse.class)
                .requestCode(41000)
                .url(requestObj)
                .uploadBytes(PendingBytes)
                .callback(new HttpCallback<BaseData<SendMessageResponse>>() {
                    @Override
                    public void onPulled(BaseData<SendMessageResponse> resultData) {
                        // A null wrapper is ignored and the entry keeps whatever sendSuccess it
                        // had; a wrapper whose payload is null goes on to handleSendResponse,
                        // which marks the entry failed.
                        if (resultData != null) {
                            final MessageViewModel viewModel = callSendResponse(weakSelf, resultData.get(), entry);
                            if (viewModel == null) return;
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        // Network errors mark the entry failed and show a toast through
                        // handleSendFailure.
                        final MessageViewModel viewModel = callSendFailure(weakSelf, entry);
                        if (viewModel == null) return;

                    }
                })
                .upload();
    }

    private MessageViewModel callSendResponse(WeakReference<MessageViewModel> weak, SendMessageResponse response, TalkEntry entry) {
        final MessageViewModel viewModel = weak.get();
        if (viewModel == null)
            return null;

        viewModel.handleSendResponse(response, entry);
        return viewModel;
    }

    private MessageViewModel callSendFailure(WeakReference<MessageViewModel> weak, TalkEntry entry) {
        final MessageViewModel viewModel = weak.get();
        if (viewModel == null)
            return null;

        viewModel.handleSendFailure(entry);
        return viewModel;
    }

    private void handleSendFailure(TalkEntry entry) {
        // The toast shows a string resource directly, not through the toast LiveData.
        ToastUtil.showToast(ResourceUtil.getString(R.string.net_error));
        // 0 marks the message as unsent; the stored row and the shown list are both updated so the
        // failure is visible.
        entry.sendSuccess = 0;
        store.update(entry);
        refreshMessages();
    }

    private void handleSendResponse(SendMessageResponse response, TalkEntry entry) {
        // A reply without a payload is treated like a failed send.
        if (response == null) {
            entry.sendSuccess = 0;
            store.update(entry);
            refreshMessages();
            return;
        }

        final WeakReference<MessageViewModel> weakSelf = new WeakReference<>(this);
        // Reads the two newest rows of this chat: index 0 supplies the local id and the ts2 base,
        // and index 1 is the earlier message used for the time-gap check.
        store.queryLatest(otherEntry, 2, new DbCallback<List<TalkEntry>>() {
            @Override
            public void onComplete(List<TalkEntry> list) {
                final MessageViewModel viewModel = callApplySendResult(weakSelf, list, response, entry);
                if (viewModel == null) return;
            }
        });
    }

    /**
     * Applies a successful send to the local entry: it decides the time header, takes the stored
     * id, sets the timestamps, then saves, republishes and polls for replies.
     */
    private void applySendResult(List<TalkEntry> analysis, SendMessageResponse response, TalkEntry entry) {
        // With fewer than two stored rows there is nothing to compare against, so the time header
        // stays on.
        boolean is = true;
        if (analysis != null) {
            if (analysis.size() > 1) {
                TalkEntry last = analysis.get(1);
                is = isTimeGapExceeded(last, response.ts);
            }

            if (analysis.size() > 0) {
                // Copying the id makes the store.update below write to that existing row instead
                // of leaving the entry without an id.
                entry.msgId = analysis.get(0).msgId;
            }
        }

        entry.showTime = is;
        // Without a server timestamp the local clock, corrected by getServerTime, supplies ts.
        if (TextUtils.isEmpty(response.ts)) {
            entry.ts = DateUtils.DATE_TIME_FORMAT.format(new Date(getServerTime()));
        } else {
            entry.ts = response.ts;
        }
        entry.ts_long = DateUtils.parseMillis(entry.ts, ChatConstants.TIME_FORMAT);
        // A server ts2 overrides the parsed time, and ts_long is kept one below ts2, the same
        // relation sendTextMessage and addWelcomeMessage use.
        if (response.ts2 > 0) {
            // 时间戳保存为服务器给的
            entry.ts2 = response.ts2;
            entry.ts_long = entry.ts2 - 1;
        } else {
            //increase 1 to ensure the entry prior the other.
            if (analysis != null && !analysis.isEmpty()) {
                // With no server ts2, the entry is placed just after the newest stored row: if
                // that row has ts2 1000, this entry gets ts2 1001 and ts_long 1000. With no rows
                // at all, ts2 keeps its earlier value.
                entry.ts2 = analysis.get(0).ts2 + 1;
                entry.ts_long = entry.ts2 - 1;
            }
        }

        entry.sendSuccess = 1;
        store.update(entry);
        refreshMessages();
        // Asks the server for new messages right after a successful send, so replies arrive
        // without waiting for a refresh.
        requestMessages();
    }

    /**
     * Polls the server for new messages (code 3011); received messages are stored and the first
     * page is reloaded, and server errors are ignored.
     */
    public void requestMessages() {
        String requestObj = new RequestBuilder().buildUrl(3011);
        final WeakReference<MessageViewModel> weakSelf = new WeakReference<MessageViewModel>(this);
        this.httpHelper.newRequest()
                .responseType(Response_3011.class)
                .url(requestObj)
                .requestCode(3011)
                .useCache(true)
                .progressListener(new ProgressListener() {
                    @Override
                    public void onStart(long l) {
                    }

                    @Override
                    public void onEnd(long l) {
                        // The transfer duration from onEnd feeds the analytics report, which fires
                        // only once per view model.
                        final MessageViewModel viewModel = callReportChatEvent(weakSelf, l);
                        if (viewModel == null) return;
                    }
                })
                .callback(new HttpCallback<BaseData<Response_3011>>() {
                    @Override
                    public void onPulled(BaseData<Response_3011> ndData) {
                        if (ndData != null) {
                            // The payload may be null; saveReceivedMessages ignores null or empty
                            // lists.
                            final MessageViewModel viewModel = callSaveReceivedMessages(weakSelf, ndData.get());
                            if (viewModel == null) return;
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                    }
                })
                .execute();
    }

    private void saveReceivedMessages(Response_3011 response) {
        final WeakReference<MessageViewModel> weakSelf = new WeakReference<>(this);
        // Nothing is written or reloaded when the server returned no messages.
        if (response != null && response.msgList != null && response.msgList.size() > 0) {
            store.insertAll(new DbCallback<Integer>() {
                @Override
                public void onComplete(Integer list) {
                    // The reload runs only after the insert completes, so the new rows are part of
                    // the query.
                    final MessageViewModel viewModel = callLoadMessages(weakSelf);
                    if (viewModel == null) return;
                }
            }, convert.MsgListConverter.toTalkEntries(response.msgList));
        }
    }

    private MessageViewModel callSaveReceivedMessages(WeakReference<MessageViewModel> weak, Response_3011 response) {
        final MessageViewModel viewModel = weak.get();
        if (viewModel == null) return null;

        viewModel.saveReceivedMessages(response);
        return viewModel;
    }

    private MessageViewModel callLoadMessages(WeakReference<MessageViewModel> weak) {
        final MessageViewModel viewModel = weak.get();
        if (viewModel == null)
            return null;

        viewModel.loadMessages(false);
        return viewModel;
    }

    private boolean analyticsReported = false;

    // report the request duration once
    private void reportChatEvent(long duration) {
        // The flag makes only the first completed 3011 request report its duration; later polls
        // are skipped.
        if (!analyticsReported) {
            analyticsReported = true;
            long prjId = 40000016L;
            int stat = 8;
            // The project id depends only on whether the peer is customer service; the stat value
            // stays the same.
            if (isCustomerServiceChat()) {
                prjId = 40000015L;
            }
            AnalyticsReporter.reportPlayDurationWithMap(prjId, stat, duration, AnalyticsParams.builder().setCode(3011).build());
        }
    }

    private MessageViewModel callReportChatEvent(WeakReference<MessageViewModel> weak, long duration) {
        final MessageViewModel viewModel = weak.get();
        if (viewModel == null)
            return null;

        viewModel.reportChatEvent(duration);
        return viewModel;
    }

    public boolean isSelfChat() {
        if (otherEntry != null) {
            // Both checks compare uids without regard to case and return false when there is no
            // peer.
            return otherEntry.uid.equalsIgnoreCase(ChatConstants.SELF_CHAT_ID);
        }
        return false;
    }

    public boolean isCustomerServiceChat() {
        if (otherEntry != null) {
            return otherEntry.uid.equalsIgnoreCase(ChatConstants.CUSTOMER_SERVICE_ID);
        }
        return false;
    }

    /**
     * 两条消息的时间间隔是否大于 5 分钟
     *
     * @param last    上一条消息
     * @param current 当前消息时间
     * @return true 大于 5 分钟
     */
    public boolean isTimeGapExceeded(TalkEntry last, String current) {

        // Returns true only when current is strictly more than 300000 ms after last.ts: 300000 ms
        // apart gives false, 300001 gives true. A null entry, a null timestamp or a parse failure
        // also gives false.
        try {
            String lastTs = last.ts;
            long lastTime = DateUtils.DATE_TIME_FORMAT.parse(lastTs).getTime();
            long currentTime = DateUtils.DATE_TIME_FORMAT.parse(current).getTime();
            long interval = currentTime - lastTime;

            if (interval > 5 * 60 * 1000) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Running offset into the stored messages; pageSize is added before each use, so it is never 0
     * when read.
     */
    private int pageOffset = 0;
    private int pageSize = 20;

    /**
     * Each call moves the offset by pageSize and returns the new value: 20, then 40, then 60.
     */
    public int nextPageOffset() {
        pageOffset += pageSize;
        return pageOffset;
    }

    /**
     * All these getters create their LiveData lazily on first use, so fields may stay null until a
     * getter is called.
     */
    public MutableLiveData<String> getToast() {
        if (toast == null) {
            toast = new MutableLiveData<>();
        }
        return toast;
    }

    private MutableLiveData<String> toast;

    public MutableLiveData<Boolean> getRefreshSignal() {
        if (refreshSignal == null) {
            refreshSignal = new MutableLiveData<>();
        }
        return refreshSignal;
    }

    public MutableLiveData<List<TalkEntry>> getMessages() {
        if (messages == null) {
            messages = new MutableLiveData<>();
        }
        return messages;
    }

    public MutableLiveData<List<TalkEntry>> getMoreMessages() {
        if (moreMessages == null) {
            moreMessages = new MutableLiveData<>();
        }
        return moreMessages;
    }

    /**
     * Adds a welcome entry from the peer (isReply false) at the top of the chat, unless there is
     * no title, the last message is under five minutes old, or the list has not been loaded.
     */
    private void addWelcomeMessage(WelcomeWordResponse response) {

        SimpleDateFormat dateFormat = DateUtils.DATE_TIME_FORMAT;
        String currentTime = dateFormat.format(new Date(getServerTime()));
        long longTime = DateUtils.parseMillisWith(currentTime, dateFormat);
        TalkEntry entry = new TalkEntry();
        entry.uid = otherEntry.uid;
        entry.nickName = otherEntry.nickName;
        entry.headUrl = otherEntry.headUrl;
        entry.isRead = true;
        entry.isReply = false;

        // The title is empty when there is no response or the peer is already in customer service,
        // and an empty title skips the whole insert.
        String title = response == null || response.isOnCustomerService ? "" : response.word;
        String content = response == null ? "" : response.customerServiceWord;

        if (response != null) {
            // Server time fields, when present, replace the locally computed ones, so the welcome
            // sorts by server time.
            currentTime = (!TextUtils.isEmpty(response.ts)) ? response.ts : currentTime;
            longTime = (response.ts2 > 0L) ? response.ts2 : longTime;
        }

        if (!TextUtils.isEmpty(title)) {

            List<TalkEntry> list = getMessages().getValue();
            TalkEntry lastTalkEntry = null;
            if (list != null && list.size() != 0) {
                lastTalkEntry = list.get(0);
            }

            if (lastTalkEntry != null) {
                // 5 分钟以内就不插入欢迎语
                if (!isTimeGapExceeded(lastTalkEntry, currentTime)) {
                    return;
                }

                // 处理欢迎语是否要覆盖上一次的消息
                XmlPullParser parser = Xml.newPullParser();
                // Parses the newest entry's XML into msgTrans so its message type can be read
                // below.
                MsgDataHelper.updateXmlMsgTransform(parser, lastTalkEntry);
                // A previous welcome (type 103) is deleted from the store and from the shown list,
                // so the new one replaces it instead of stacking.
                if (lastTalkEntry.msgTrans.messageType == 103) {
                    // 要覆盖就先删除掉
                    store.delete(lastTalkEntry, null);
                    list.remove(lastTalkEntry);
                }
            }

            MsgDataHelper.addOrUpdateTitleTag(entry, title);
            if (!StringUtil.isEmpty(content)) {
                MsgDataHelper.addOrUpdateContentTag(entry, content);
            }
            // Tagging the entry as type 103 lets a later welcome find and replace this one.
            MsgDataHelper.addOrUpdateMessageTypeTag(entry, 103);

            entry.sendSuccess = 1;
            entry.showTime = true;
            entry.ts = currentTime;
            entry.ts2 = longTime;
            entry.ts_long = longTime - 1;
            // msgId_s 0 keeps handleMessageList from turning the customer-service flag on because
            // of this local entry.
            entry.msgId_s = 0;
            // The entry is stored even when prependMessage then finds no list to show it in.
            store.insert(entry);
            prependMessage(entry);
        }
    }

    private void prependMessage(TalkEntry entry) {

        // Works on the list already held by the LiveData and changes it in place before
        // republishing it.
        List<TalkEntry> list = (List<TalkEntry>) getMessages().getValue();

        // If no page has been loaded yet, nothing is shown; the entry becomes visible on the next
        // load from the store.
        if (list != null) {
            list.add(0, entry);
            // Sorting after the insert keeps the list in the same order handleMessageList
            // produces.
            ChatConstants.sortMessages(list);
            getMessages().setValue(list);
        }
    }

    @Override
    protected void onCleared() {

        // Cancelling stops the timer thread; without it the thread would keep posting refresh
        // signals after the screen is gone.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        super.onCleared();
    }

    /**
     * 清空对话框
     */
    public void clearConversation() {
        // Deletes only this chat's local rows; the server-side clear is requestClearHistory.
        store.clear(otherEntry);
    }

    public void updateEntry(TalkEntry talkEntry) {
        // Guards against a call made before the store exists.
        if (store == null) return;

        store.update(talkEntry);
    }

    /**
     * Replaces the store and loads again; the page offset is not reset, so the load continues to
     * advance it.
     */
    public void reloadStore() {
        store = new TalkDbExecutor(myEntry.uid);
        loadMessages(false);
    }

    /**
     * Fetches the welcome text (code 41006); on success it may add a welcome entry and set the
     * customer-service flag.
     */
    public void requestWelcomeWord() {
        String requestObj = new RequestBuilder().buildUrl(41006);
        final WeakReference<MessageViewModel> weakSelf = new WeakReference<>(this);
        this.httpHelper.newRequest()
                .responseType(WelcomeWordResponse.class)
                .url(requestObj)
                .requestCode(41006)
                .useCache(true)
                .callback(new HttpCallback<BaseData<WelcomeWordResponse>>() {
                    @Override
                    public void onPulled(BaseData<WelcomeWordResponse> ndData) {
                        final MessageViewModel viewModel = callWelcomeResult(weakSelf, ndData);
                        if (viewModel == null) return;
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        // Request failures show a network-error toast directly; the welcome is
                        // simply not shown.
                        ToastUtil.showToast(ResourceUtil.getString(R.string.net_error));
                    }
                })
                .execute();
    }

    private void handleWelcomeResult(BaseData<WelcomeWordResponse> ndData) {
        int code = ndData.StatusCode;
        // Only status 10000 is handled; other codes are ignored without a message.
        if (code == 10000) {
            WelcomeWordResponse welcomeWordResponse = ndData.get();
            addWelcomeMessage(welcomeWordResponse);
            // The flag is set after the welcome is added, and a null payload leaves it unchanged.
            if (welcomeWordResponse != null) {
                getCustomerService().setValue(welcomeWordResponse.isOnCustomerService);
            }
        }
    }

    private MessageViewModel callWelcomeResult(WeakReference<MessageViewModel> weak, BaseData<WelcomeWordResponse> ndData) {
        final MessageViewModel viewModel = weak.get();
        if (viewModel == null) return null;

        viewModel.handleWelcomeResult(ndData);
        return viewModel;
    }

    /**
     * Asks the server to clear the chat history (code 41008); success polls again and turns the
     * customer-service flag off.
     */
    public void requestClearHistory() {
        String requestObj = new RequestBuilder().buildUrl(41008);
        final WeakReference<MessageViewModel> weakSelf = new WeakReference<>(this);
        this.httpHelper.newRequest()
                .responseType(Void.class)
                .url(requestObj)
                .requestCode(41008)
                .useCache(true)
                .callback(new HttpCallback<BaseData<Void>>() {
                    @Override
                    public void onPulled(BaseData<Void> ndData) {
                        final MessageViewModel viewModel = callClearResult(weakSelf, ndData);
                        if (viewModel == null) return;
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.net_error));
                    }
                })
                .execute();
    }

    private void handleClearResult(BaseData<Void> baseData) {
        int code = baseData.StatusCode;
        if (10000 == code) {
            requestMessages();
            getCustomerService().setValue(false);
        } else {
            // Non-success codes show the server's own description as a toast.
            ToastUtil.showToast(baseData.Description);
        }
    }

    private MessageViewModel callClearResult(WeakReference<MessageViewModel> weak, BaseData<Void> data) {
        final MessageViewModel viewModel = weak.get();
        if (viewModel == null)
            return null;

        viewModel.handleClearResult(data);
        return viewModel;
    }

    public void voteMessage(final TalkEntry messageEntry, final boolean thumbsUp) {
        // Only entries that have not been voted on yet (vote 0) can be voted; later calls return
        // at once.
        if (messageEntry.msgTrans.vote != 0) return;

        RequestBuilder builder = new RequestBuilder();
        builder.add("replyId", messageEntry.msgTrans.replyId);
        // The server receives 1 for a thumbs-up and 0 for a thumbs-down.
        builder.add("IsUp", thumbsUp ? 1 : 0);

        String requestObj = builder.buildUrl(41007);
        final WeakReference<MessageViewModel> weakSelf = new WeakReference<>(this);

        this.httpHelper.newRequest()
                .responseType(Void.class)
                .url(requestObj)
                .requestCode(41007)
                .useCache(true)
                .callback(new HttpCallback<BaseData<Void>>() {
                    @Override
                    public void onPulled(BaseData<Void> ndData) {
                        final MessageViewModel viewModel = callVoteResult(weakSelf, ndData, messageEntry, thumbsUp);
                        if (viewModel == null) return;
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.net_error));
                    }
                })
                .execute();
    }

    private void handleVoteResult(BaseData<Void> baseData, TalkEntry messageEntry, boolean thumbsUp) {
        int code = baseData.StatusCode;
        if (10000 == code) {
            // Locally a thumbs-down is stored as -1, unlike the 0 sent to the server, and saving
            // the tag also blocks further votes.
            MsgDataHelper.addOrUpdateVoteTag(messageEntry, thumbsUp ? 1 : -1);
            updateEntry(messageEntry);
            ToastUtil.showToastRes(thumbsUp ? R.string.thumb_good : R.string.thumb_bad);
            List<TalkEntry> talkEntries = getMessages().getValue();
            // Republishes the same list so the changed vote renders.
            getMessages().setValue(talkEntries);
        }
    }

    private MessageViewModel callVoteResult(WeakReference<MessageViewModel> weak, BaseData<Void> data, TalkEntry entry, boolean isUp) {
        final MessageViewModel viewModel = weak.get();
        if (viewModel == null)
            return null;

        viewModel.handleVoteResult(data, entry, isUp);
        return viewModel;
    }

    /**
     * Sends feedback about a message (code 41009); typeName is not sent and is used only for the
     * local confirmation text.
     */
    public void submitNote(final int type, final String typeName, final String tag, final String remark, final TalkEntry messageEntry) {
        RequestBuilder builder = new RequestBuilder();
        // The message is identified to the server by its timestamp string.
        builder.add("time", messageEntry.ts);
        builder.add("remark", remark);
        builder.add("tagStr", tag);
        builder.add("type", type);

        String requestObj = builder.buildUrl(41009);
        final WeakReference<MessageViewModel> weakSelf = new WeakReference<>(this);
        this.httpHelper.newRequest()
                .responseType(Void.class)
                .url(requestObj)
                .requestCode(41009)
                .useCache(true)
                .callback(new HttpCallback<BaseData<Void>>() {
                    @Override
                    public void onPulled(BaseData<Void> ndData) {
                        final MessageViewModel viewModel = callNoteVoteResult(weakSelf, ndData, messageEntry, typeName);
                        if (viewModel == null) return;
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                    }
                })
                .execute();
    }

    private void handleNoteVoteResult(BaseData<Void> baseData, TalkEntry messageEntry, String typeName) {
        // A null result is ignored; request errors are ignored as well.
        if (baseData != null) {
            int code = baseData.StatusCode;
            if (10000 == code) {
                // On success the entry gets a note built from typeName and a vote of 1, which also
                // stops further voting through voteMessage.
                MsgDataHelper.addOrUpdateVoteNoteTag(messageEntry, FormatUtil.format(ResourceUtil.getString(R.string.feedBack_success), typeName));
                MsgDataHelper.addOrUpdateVoteTag(messageEntry, 1);
                updateEntry(messageEntry);
                refreshMessages();
            } else {
                ToastUtil.showToast(baseData.Description);
            }
        }
    }

    private MessageViewModel callNoteVoteResult(WeakReference<MessageViewModel> weak, BaseData<Void> data, TalkEntry entry, String typeName) {
        final MessageViewModel viewModel = weak.get();
        if (viewModel == null)
            return null;

        viewModel.handleNoteVoteResult(data, entry, typeName);
        return viewModel;
    }

    // host问题相关
    public void startCustomerServiceChat() {
        // Runs only for the customer-service peer: it posts the tip to the toast LiveData, then
        // starts two independent requests whose callbacks may arrive in either order.
        if (otherEntry != null && otherEntry.uid.equalsIgnoreCase(ChatConstants.CUSTOMER_SERVICE_ID)) {
            getToast().setValue(ResourceUtil.getString(R.string.customer_service_tool_tip));
            requestHostProblem();
            requestWelcomeWord();
        }
    }

    private MutableLiveData<GetHostProblemResponse> hostProblem;

    public MutableLiveData<GetHostProblemResponse> getHostProblem() {
        if (hostProblem == null) {
            hostProblem = new MutableLiveData<>();
        }
        return hostProblem;
    }

    /**
     * Fetches the host problem list (code 41005) and publishes it on success; errors are ignored.
     */
    public void requestHostProblem() {
        String requestObj = new RequestBuilder().buildUrl(41005);
        final WeakReference<MessageViewModel> weakSelf = new WeakReference<>(this);
        this.httpHelper.newRequest()
                .responseType(GetHostProblemResponse.class)
                .url(requestObj)
                .requestCode(41005)
                .useCache(true)
                .callback(new HttpCallback<BaseData<GetHostProblemResponse>>() {
                    @Override
                    public void onPulled(BaseData<GetHostProblemResponse> ndData) {
                        final MessageViewModel viewModel = callHostProblemResult(weakSelf, ndData);
                        if (viewModel == null) return;
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                    }
                })
                .execute();
    }

    private void handleHostProblemResult(BaseData<GetHostProblemResponse> ndData) {
        int code = ndData.StatusCode;
        // As elsewhere, only status 10000 publishes; the payload may still be null.
        if (code == 10000) {
            GetHostProblemResponse getHostProblemResponse = ndData.get();
            getHostProblem().setValue(getHostProblemResponse);
        }
    }

    private MessageViewModel callHostProblemResult(WeakReference<MessageViewModel> weak, BaseData<GetHostProblemResponse> ndData) {
        final MessageViewModel viewModel = weak.get();
        if (viewModel == null)
            return null;

        viewModel.handleHostProblemResult(ndData);
        return viewModel;
    }

    public MutableLiveData<Boolean> getCustomerService() {
        if (customerService == null) {
            customerService = new MutableLiveData<>();
        }
        return customerService;
    }

    private MutableLiveData<Boolean> customerService;

    public long getServerTime() {
        // The offset is in seconds and is applied only when the resource flag is on: with an
        // offset of 3, the result is the current time minus 3000 ms.
        boolean bServerTime = ResourceUtil.getBoolean(R.bool.prj_ServerTime);
        long svrTime2LocTimeOffset = bServerTime ? ClickUtils.getServerTimeOffset() * 1000L : 0L;
        return System.currentTimeMillis() - svrTime2LocTimeOffset;
    }

    private MessageViewModel callApplySendResult(WeakReference<MessageViewModel> weak, List<TalkEntry> entries, SendMessageResponse response, TalkEntry entry) {
        final MessageViewModel viewModel = weak.get();
        if (viewModel == null)
            return null;

        viewModel.applySendResult(entries, response, entry);
        return viewModel;
    }

    /**
     * Builds an outgoing message, shows it at once through prependMessage, then sends it through
     * the same path as images.
     */
    public void sendTextMessage(String msg) {

        SimpleDateFormat dateFormat = DateUtils.DATE_TIME_FORMAT;
        String ts = dateFormat.format(new Date(getServerTime()));


        TalkEntry entry = new TalkEntry();
        entry.uid = otherEntry.uid;
        entry.nickName = otherEntry.nickName;
        entry.headUrl = otherEntry.headUrl;
        entry.isRead = true;
        // isReply true marks the entry as sent by this user, unlike the welcome entry, which has
        // false.
        entry.isReply = true;
        entry.msg = msg;
        // The entry is shown as sent until a failure sets sendSuccess to 0.
        entry.sendSuccess = 1;
        entry.showTime = false;
        entry.ts = ts;

        entry.ts_long = DateUtils.parseMillisWith(ts, dateFormat);
        long gap = 1;
        // ts2 is one millisecond above ts_long, the same relation the send result and the welcome
        // entry keep.
        entry.ts2 = entry.ts_long + gap;
        // It is prepended before the remaining fields are set; since the list holds this same
        // object, the fields set below still apply to what is shown.
        prependMessage(entry);

        entry.act = otherEntry.act;
        entry.type = otherEntry.type;
        // msgId stays 0, so uploadMessage inserts this entry as a new row.
        entry.msgId = 0;
        // The peer's msgId is carried as msgId_s on the outgoing entry.
        entry.msgId_s = otherEntry.msgId;
        entry.isVip = otherEntry.isVip;

        sendPendingMessage(entry);
    }

    /** Marks the other side's messages as read. */
    public void markAllRead() {
        // Only the store is updated; no LiveData is republished here.
        store.markRead(otherEntry);
    }

    /** Polls the server for new messages; the customer-service chat also gets its tips and welcome. */
    public void loadData() {
        // The poll and the customer-service requests run independently, with no ordering between
        // their results.
        requestMessages();
        startCustomerServiceChat();
    }

    /** Only customer service and the robot answer; other chats can be read but not written to. */
    public boolean isReadOnly() {
        // The uid comparisons ignore case, as in isSelfChat and isCustomerServiceChat.
        return !isCustomerServiceChat() && !otherEntry.uid.equalsIgnoreCase(ChatConstants.ROBOT_UID);
    }
}
