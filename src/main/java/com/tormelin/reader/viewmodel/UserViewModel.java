/*
 * Keeps the signed-in reader's account state and runs the account and sign-in requests the reader
 * UI needs: logins, profile edits, phone binding, SMS codes, daily sign-in, real-name status and
 * the startup popups. Most network methods build a URL with RequestBuilder, send it on netClient
 * and return the reply through a WeakReference to a private handle or apply method, so a reply
 * that arrives after the view model is collected is dropped. Results go into the shared
 * UserLiveData singleton and into lazily created MutableLiveData fields that screens observe, and
 * accepted user data is also saved through DbExecutor. refreshUser reads the cached database row
 * when nothing is in memory and then reloads from the server. The first successful server load in
 * an instance can start loadPopups.
 */
package com.tormelin.reader.viewmodel;

import request.RequestBuilder;
import request.RequestCodes;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.tormelin.advertise.AdConfig;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.coupon.Action_500371;
import com.tormelin.beandata.pop.Response_40034;
import com.tormelin.beandata.sign.Response_6001;
import com.tormelin.beandata.sign.Response_6002;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.bookread.text.PreviewChapterCache;
import app.config.AppConfig;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.common.ToastUtil;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.db.entry.TalkEntry;
import com.tormelin.commonlib.db.entry.UserEntity;
import com.tormelin.commonlib.db.execute.DbCallback;
import com.tormelin.commonlib.db.execute.DbExecutor;
import com.tormelin.commonlib.db.execute.TalkDbExecutor;
import com.tormelin.commonlib.user.UserLiveData;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.commonlib.utils.AppSettings;
import com.tormelin.commonlib.utils.ClickUtils;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.data.MultipartBody;
import com.tormelin.net.utils.NetExecutor;
import com.tormelin.reader.ApplicationReader;
import com.tormelin.reader.R;
import com.tormelin.reader.net.response.LoginResponse;
import com.tormelin.reader.net.response.Response_1023;
import com.tormelin.reader.pop.PopHelper;
import com.tormelin.reader.sign.SignNotificationHelper;
import com.tormelin.reader.user.UserEntityMapper;
import com.tormelin.reader.utils.CipherUtils;
import com.tormelin.reader.utils.DateUtils;
import com.tormelin.ump.UmpHelper;

import chat.ChatConstants;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * View model shared by account screens; only StatusCode 10000 is treated as success by its
 * handlers, and any other status is either passed to a callback as Description or ignored,
 * depending on the method.
 */
public class UserViewModel extends BaseViewModel {
    /** Profile field of the user's sex (1 male, 2 female), for updateProfileWithCallback. */
    public static final String PARAM_SEX = "sex";

    /**
     * Customer-service unread count, filled by refreshUnread; 0 when no user is signed in.
     */
    private MutableLiveData<Integer> unreadCount;

    /**
     * Server Description text, posted when a user reload answers with status 10012.
     */
    private MutableLiveData<String> message;

    /**
     * Sign data for the sign-in popup; set to null when the user has already signed today, so
     * observers can tell "no popup" apart from "not loaded yet".
     */
    private MutableLiveData<Response_6002> pendingSignData;

    /**
     * Reply to a successful signIn, set after the user record is marked as signed.
     */
    private MutableLiveData<Response_6001> signInResult;

    /**
     * Full sign calendar from loadSignDetail, with dayFlag, totals and isLastDay already filled
     * in.
     */
    private MutableLiveData<Response_6002> signData;

    /**
     * Per-instance guard so that only the first successful handleUserInfo starts loadPopups; a new
     * view model starts again from false.
     */
    private boolean popShown = false;
    private MutableLiveData<Response_40034> popData;
    private MutableLiveData<Action_500371> actionData;
    private MutableLiveData<List<TalkEntry>> talks;
    /**
     * Process-wide user holder; every UserViewModel reads and writes this same instance, so a
     * login in one screen is seen by the others.
     */
    private UserLiveData userLiveData = UserLiveData.getInstance();
    private MutableLiveData<Integer> pendingCount = null;

    /**
     * Parameter keys that applyProfileUpdate looks for to mirror a successful edit into the held
     * user; only nickNameKey and sexKey are read in this class.
     */
    public static String nickNameKey = "nkname";
    public static String sexKey = "sexy";
    public static String provinceKey = "Province";
    public static String cityKey = "City";
    public static String birthdayKey = "Birthday";
    public static String countryKey = "Country";

    /** The account's reloads (UserManager.refreshUserInfo) run through the newest user view model. */
    public UserViewModel() {
        // Registers a method reference, so UserManager's reloads go through refreshUser's interval
        // check, database fallback and server load.
        UserManager.getInstance().setRefresher(this::refreshUser);
    }

    /** Handle user info response with callback (for password login). */
    private void handleUserInfoWithCallback(BaseData<UserInfoData> ndData, BindCallback callBack) {
        // A null reply returns before any callback fires, so the caller gets neither onSuccess nor
        // onError.
        if (ndData == null) {
            return;
        }
        if (ndData.StatusCode == 10000) {
            UserInfoData userInfo = ndData.ResponseObject.get(0);
            // If user id changed, set analytics user
            if (getUserLiveData().getValue() == null || getUserLiveData().getValue().userId != userInfo.userId) {
                AnalyticsReporter.setUserId(String.valueOf(userInfo.userId));
            }

            // The user is set before onSuccess runs, so code in the callback already reads the new
            // account from getUserLiveData.
            getUserLiveData().setValue(userInfo);
            if (callBack != null) {
                callBack.onSuccess();
            }
            // persist user info
            DbExecutor.getInstance().saveUser(UserEntityMapper.toUserEntity(userInfo));
        } else {
            if (callBack != null) {
                callBack.onError(ndData.Description);
            }
        }
    }

    /** Handle user info response without callback (for generic refresh flows). */
    private void handleUserInfo(BaseData<UserInfoData> ndData) {
        if (ndData == null) {
            return;
        }

        // Order inside the success branch: ad settings, the UMP flag (1 when hasUMP, otherwise 0),
        // database row, LiveData, UserManager, then the cached coin balances used by chapter
        // previews.
        if (ndData.StatusCode == 10000) {
            try {
                UserInfoData userInfo = ndData.get();
                if (userInfo != null) {
                    AdConfig.setAdInitType(userInfo.adInitType);
                    UmpHelper.INSTANCE.saveUserAdType(userInfo.hasUMP ? 1 : 0);
                    DbExecutor.getInstance().saveUser(UserEntityMapper.toUserEntity(userInfo));
                    // postValue rather than setValue, so this line also works when the reply
                    // arrives off the main thread.
                    getUserLiveData().postValue(userInfo);
                    UserManager.getInstance().updateUser(userInfo);
                    PreviewChapterCache.saveRelateCoin(userInfo.money, userInfo.giftMoney);
                    // popShown is set before loadPopups runs, so a second successful reload in the
                    // same instance never asks for popups again.
                    if (!popShown && PopHelper.popEnabled) {
                        popShown = true;
                        loadPopups();
                    }
                }
            } catch (Throwable e) {
                LogUtils.log(e);
            }

            // Runs for every status 10000 reply, even when the payload turned out null.
            fetchRealName();

        } else if (ndData.StatusCode == 10012) {
            UserManager.getInstance().clearUser();
            refreshUser();
            getMessage().postValue(ndData.Description);
        }
    }

    /**
     * Phone-login variant of handleUserInfoWithCallback: same success and error handling, but
     * without the analytics user-id update.
     */
    private void applyUserInfo(BaseData<UserInfoData> ndData, BindCallback callBack) {
        if (ndData == null) {
            return;
        }

        if (ndData.StatusCode == 10000) {
            UserInfoData userInfo = ndData.ResponseObject.get(0);
            getUserLiveData().setValue(userInfo);
            if (callBack != null) {
                callBack.onSuccess();
            }

            DbExecutor.getInstance().saveUser(UserEntityMapper.toUserEntity(userInfo));
        } else {
            if (callBack != null) {
                callBack.onError(ndData.Description);
            }
        }
    }

    /**
     * Copies hasRealName into the held user object without setting the LiveData again, so
     * observers are not notified and see the flag the next time they read it or the next time the
     * value is set.
     */
    private void applyRealNameStatus(Response_1023 ndData) {
        if (ndData == null) {
            return;
        }

        UserInfoData data = getUserLiveData().getValue();
        if (data != null) {
            data.hasRealName = ndData.hasRealName;
        }
    }

    /**
     * Reply handler for changePassword: on status 10000 it clears isAutoAccount and sets the user
     * again. onSuccess fires only when a user is held, so with no user nothing is called.
     */
    private void handleAccountBound(BaseData<Void> ndData, BindCallback callBack) {
        if (ndData == null) {
            return;
        }

        if (ndData.StatusCode == 10000) {
            UserInfoData userInfo = getUserLiveData().getValue();
            if (userInfo != null) {
                userInfo.isAutoAccount = false;
                getUserLiveData().setValue(userInfo);
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }
        } else {
            if (callBack != null) {
                callBack.onError(ndData.Description);
            }
        }
    }

    /**
     * Applies a sign-in reply: marks the held user as signed, saves it, starts a reload, publishes
     * the reply and shows its msg as a toast. Replies with any status other than 10000 are ignored
     * without feedback.
     */
    private void handleSignInResult(BaseData<Response_6001> ndData) {
        if (ndData == null) {
            return;
        }
        if (ndData.StatusCode == 10000) {
            UserInfoData userInfo = getUserLiveData().getValue();
            if (userInfo != null) {
                userInfo.signIn = true;
                getUserLiveData().setValue(userInfo);
                DbExecutor.getInstance().saveUser(UserEntityMapper.toUserEntity(userInfo));
            }
            refreshUser();
            getSignInResult().setValue(ndData.get());
            ToastUtil.show(ndData.get().msg);

        }
    }

    /**
     * Loads the cached database user into the LiveData when nothing is in memory yet.
     */
    private void applyUserEntity(UserEntity data) {
        if (data == null) {
            return;
        }
        // A stale signed flag is reset: a row with signed true and a signDate from yesterday
        // becomes unsigned, so the reminder alarm below is kept.
        if (!DateUtils.isToday(data.signDate)) {
            data.signed = false;
        }
        getUserLiveData().setValue(UserEntityMapper.toUserInfo(data));
        if (data.signed) {
            SignNotificationHelper.cancelSignAlarm();
        }
    }

    /**
     * Reply handler for postProfile. A failure with a non-empty Description goes to onError, and a
     * failure with an empty Description produces no callback. On success the submitted values are
     * copied into the held user, the user is set again, onSuccess fires and the row is saved. With
     * no held user, success produces no callback.
     */
    private void applyProfileUpdate(@Nullable BaseData<UserInfoData> ndData, BindCallback callBack, Map<String, String> params, byte[] data) {
        if (ndData != null && ndData.StatusCode != 10000 && !TextUtils.isEmpty(ndData.Description)
                && callBack != null) {
            callBack.onError(ndData.Description);
        }
        if (ndData != null && ndData.StatusCode == 10000) {
            UserInfoData userInfo = getUserLiveData().getValue();
            if (userInfo != null) {
                if (params != null) {
                    if (params.containsKey(nickNameKey)) {
                        userInfo.nickName = params.get(nickNameKey);
                    }
                    // sexKey wins when both keys are present; a map with only "sex" falls back to
                    // PARAM_SEX. A value of "2" sets sex to 2, while a value that is not a number
                    // is logged and leaves sex unchanged.
                    String sexParam = params.containsKey(sexKey) ? sexKey : PARAM_SEX;
                    if (params.containsKey(sexParam)) {
                        try {
                            userInfo.sex = Integer.valueOf(params.get(sexParam));
                        } catch (Throwable e) {
                            LogUtils.log(e);
                        }
                    }
                }
                // A non-null body means an image was sent, so the new avatar URL is taken from the
                // server's reply instead of from params.
                if (data != null) {
                    try {
                        userInfo.userHeadImg = ndData.get().userHeadImg;
                    } catch (Exception e) {
                        LogUtils.log(e);
                    }
                }
                getUserLiveData().setValue(userInfo);
                if (callBack != null) {
                    callBack.onSuccess();
                }
                DbExecutor.getInstance().saveUser(UserEntityMapper.toUserEntity(userInfo));
            }
        }
    }

    /**
     * Loads the popup config with cached responses allowed; a network error still delivers null to
     * popData, so observers waiting on it are not left hanging.
     */
    private void fetchPopData() {
        String url = new RequestBuilder(ApplicationReader.appContext, true)
                .buildUrl(40034);
        WeakReference<UserViewModel> weakReference = new WeakReference<>(this);
        netClient.newRequest().responseClass(Response_40034.class)
                .url(url)
                .requestCode(40034)
                .useCache(true)
                .callback(new HttpCallback<BaseData<Response_40034>>() {
                    @Override
                    public void onPulled(BaseData<Response_40034> ndData) {
                        UserViewModel weakThis = weakReference.get();
                        if (weakThis == null) {
                            return;
                        }
                        weakThis.applyPopData(ndData);
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                        UserViewModel weakThis = weakReference.get();
                        if (weakThis == null) {
                            return;
                        }
                        weakThis.applyPopData(null);
                    }
                }).get();
    }

    private void fetchActions() {
        // When settings say to skip, observers receive null at once and no request is made.
        if (AppSettings.getInstance().skipActionRequest()) {
            getActionData().setValue(null);
            return;
        }

        RequestBuilder builder = new RequestBuilder();
            // Debug builds always send maxId 0; release builds send the stored id from
            // AppSettings.
            builder.addParam("maxId", AppConfig.isDebug ? 0 : AppSettings.getInstance().getActionMaxId());

        String url = builder.buildUrl(500371);
        WeakReference<UserViewModel> weakReference = new WeakReference<>(this);
        netClient.newRequest().responseClass(Action_500371.class)
                .url(url)
                .requestCode(500371)
                .useCache(true)
                .callback(new HttpCallback<BaseData<Action_500371>>() {
                    @Override
                    public void onPulled(BaseData<Action_500371> ndData) {
                        UserViewModel weakThis = weakReference.get();
                        if (weakThis == null) {
                            return;
                        }
                        weakThis.applyActionData(ndData);
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                        UserViewModel weakThis = weakReference.get();
                        if (weakThis == null) {
                            return;
                        }
                        weakThis.applyActionData(null);
                    }
                }).get();
    }

    /**
     * Skips the request and publishes null when the held user already has signIn set, which means
     * no sign popup.
     */
    private void fetchSignState() {
        if (getUserLiveData().getValue() != null && getUserLiveData().getValue().signIn) {
            getPendingSignData().setValue(null);
            return;
        }
        String url = new RequestBuilder(ApplicationReader.appContext, true)
                .buildUrl(RequestCodes.SIGN_DETAIL);

        WeakReference<UserViewModel> weakReference = new WeakReference<>(this);
        netClient.newRequest().responseClass(Response_6002.class)
                .url(url)
                .requestCode(RequestCodes.SIGN_DETAIL)
                .useCache(true)
                .callback(new HttpCallback<BaseData<Response_6002>>() {
                    @Override
                    public void onPulled(BaseData<Response_6002> ndData) {
                        UserViewModel weakThis = weakReference.get();
                        if (weakThis == null) {
                            return;
                        }
                        weakThis.applySignState(ndData);
                    }

                    // On failure pendingSignData is left unchanged; only a toast is shown.
                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                    }
                }).get();
    }

    /**
     * Refreshes real-name status after a user load; failures and unsuccessful replies are ignored
     * silently, and the result only changes the held user object in place.
     */
    private void fetchRealName() {
        String url = new RequestBuilder().buildUrl(1023);
        WeakReference<UserViewModel> weakReference = new WeakReference<>(this);

        netClient.newRequest().responseClass(Response_1023.class)
                .url(url)
                .requestCode(1023)
                .useCache(true)
                .callback(new HttpCallback<BaseData<Response_1023>>() {
                    @Override
                    public void onPulled(BaseData<Response_1023> ndData) {
                        // Uses isSuccess() rather than comparing StatusCode against 10000 as the
                        // other handlers do.
                        if (ndData == null || !ndData.isSuccess()) {
                            return;
                        }

                        Response_1023 response1023 = ndData.get();
                        if (response1023 != null) {
                            UserViewModel weakThis = weakReference.get();
                            if (weakThis == null) {
                                return;
                            }
                            weakThis.applyRealNameStatus(response1023);
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                    }
                }).get();
    }

    /**
     * Any reply other than status 10000, including null, publishes null to popData.
     */
    private void applyPopData(BaseData<Response_40034> ndData) {
        if (ndData != null && ndData.StatusCode == 10000) {
            getPopData().setValue(ndData.get());
        } else {
            getPopData().setValue(null);
        }
    }

    /**
     * Same rule as applyPopData: status 10000 publishes the payload, and anything else publishes
     * null.
     */
    private void applyActionData(BaseData<Action_500371> ndData) {
        if (ndData != null && ndData.StatusCode == 10000) {
            Action_500371 action = ndData.get();
            getActionData().setValue(action);
        } else {
            getActionData().setValue(null);
        }
    }

    /**
     * Prepares the sign calendar for the popup, then publishes it only when today is not signed
     * yet.
     */
    private void applySignState(BaseData<Response_6002> ndData) {
        if (ndData == null) {
            return;
        }
        if (ndData.get() != null && ndData.get().items != null) {
            // Days before the item marked isToday get dayFlag -1, today gets 1 and later days get
            // 2; for items [A, B today, C] this gives A = -1, B = 1, C = 2. If no item is marked
            // today, every item gets -1.
            boolean today = false;
            for (Response_6002.SignItem item : ndData.get().items) {
                if (item.isToday) {
                    item.dayFlag = 1;
                    today = true;
                } else if (!today) {
                    item.dayFlag = -1;
                } else {
                    item.dayFlag = 2;
                }
                //总礼券
                item.setTotalGainGift(item.gainGift + item.signCardGainGift);
                //总积分
                item.setTotalGainJiFen(item.gainJiFen + item.signCardGainJiFen);
                //总赏券
                item.setTotalGainMoney(item.gainMoney + item.signCardGainMoney);
            }
            // The final item is flagged as the last day; an empty list skips this step.
            if (ndData.get().items.size() > 0) {
                ndData.get().items.get(ndData.get().items.size() - 1).isLastDay = true;
            }
        }
       // Only a status 10000 reply changes pendingSignData; a hasSigned reply publishes null so no
       // popup appears.
       if (ndData.StatusCode == 10000) {
           if (ndData.get().hasSigned) {
               // 今日已签到，不再弹窗
               getPendingSignData().setValue(null);
           } else {
               getPendingSignData().setValue(ndData.get());
           }
       }
    }

    /**
     * Same dayFlag, totals and last-day preparation as applySignState, but publishes the whole
     * calendar to signData whether or not today is signed.
     */
    private void applySignDetail(BaseData<Response_6002> data) {
        if (data == null) {
            return;
        }
        if (data.get() != null && data.get().items != null) {
            boolean today = false;
            for (Response_6002.SignItem item : data.get().items) {
                if (item.isToday) {
                    item.dayFlag = 1;
                    today = true;
                } else if (!today) {
                    item.dayFlag = -1;
                } else {
                    item.dayFlag = 2;
                }
                //总礼券
                item.setTotalGainGift(item.gainGift + item.signCardGainGift);
                //总积分
                item.setTotalGainJiFen(item.gainJiFen + item.signCardGainJiFen);
                //总赏券
                item.setTotalGainMoney(item.gainMoney + item.signCardGainMoney);
            }
            if (data.get().items.size() > 0) {
                data.get().items.get(data.get().items.size() - 1).isLastDay = true;
            }
        }
        if (data.StatusCode == 10000) {
            getSignData().setValue(data.get());
        }
    }

    /**
     * Starts the sign-state, popup and action loads together. Their replies can arrive in any
     * order, and each one feeds its own LiveData.
     */
    public void loadPopups() {
        // Skip if already loading
        if (PopHelper.popLoading) {
            return;
        }

        if (PopHelper.popEnabled) {
            PopHelper.popLoading = true;

            fetchSignState();
            fetchPopData();
            fetchActions();
        }
    }

    /**
     * Reloads the account from the server, with cached responses allowed; the reply goes to
     * handleUserInfo, and a network error only shows a toast.
     */
    public void loadUserInfo() {
        RequestBuilder builder = new RequestBuilder(ApplicationReader.appContext);
        if (AppSettings.getInstance().isNewInstall()) {
            // IsNewInstall=1 is added only while AppSettings reports a new install.
            builder.addParam("IsNewInstall", 1);
        }
        String url = builder.buildUrl(RequestCodes.USER_INFO);
        WeakReference<UserViewModel> weakReference = new WeakReference<>(this);
        netClient.newRequest().responseClass(UserInfoData.class)
                .url(url)
                .requestCode(RequestCodes.USER_INFO)
                .useCache(true)
                .callback(new HttpCallback<BaseData<UserInfoData>>() {
                    @Override
                    public void onPulled(BaseData<UserInfoData> ndData) {
                        UserViewModel weakThis = weakReference.get();
                        if (weakThis == null) {
                            return;
                        }
                        weakThis.handleUserInfo(ndData);
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                    }
                }).get();
    }

    /**
     * Fetches the sign calendar for the sign screen; unlike fetchSignState it runs even when the
     * user has already signed.
     */
    public void loadSignDetail() {
        String url = new RequestBuilder(ApplicationReader.appContext, true)
                .buildUrl(RequestCodes.SIGN_DETAIL);

        WeakReference<UserViewModel> weakReference = new WeakReference<>(this);
        netClient.newRequest().responseClass(Response_6002.class)
                .url(url)
                .requestCode(RequestCodes.SIGN_DETAIL)
                .useCache(true)
                .callback(new HttpCallback<BaseData<Response_6002>>() {
                    @Override
                    public void onPulled(BaseData<Response_6002> ndData) {
                        UserViewModel weakThis = weakReference.get();
                        if (weakThis == null) {
                            return;
                        }
                        weakThis.applySignDetail(ndData);
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                    }
                }).get();
    }

    public void refreshUser() {
        // Returns early when ClickUtils rejects the call as too soon after the previous one, so
        // bursts of refresh calls collapse into one.
        if (!ClickUtils.checkInterval(112233, 1500)) {
            return;
        }

        // With no user in memory, the database row is loaded to fill the screen quickly. Both the
        // query and the server request are started here, and nothing orders their replies.
        if (getUserLiveData().getValue() == null) {
            WeakReference<UserViewModel> weakReference = new WeakReference<>(this);
            DbExecutor.getInstance().queryUser(new DbCallback<UserEntity>() {
                @Override
                public void onComplete(UserEntity data) {
                    UserViewModel weakThis = weakReference.get();
                    if (weakThis == null) {
                        return;
                    }
                    weakThis.applyUserEntity(data);
                }
            });
        }

        loadUserInfo();
    }

    public void loginWithPassword(String account, String pwd, BindCallback callback) {
        RequestBuilder builder = new RequestBuilder(ApplicationReader.appContext);
        // The account is lower-cased before it is sent, so "Reader01" goes out as "reader01"; a
        // null account throws here before any request is made.
        builder.addParam("Account", account.toLowerCase());
        // The password is sent only after CipherUtils.encrypt with the fixed key string;
        // changePassword uses the same key, so both must stay in step.
        builder.addParam("pwd", CipherUtils.getInstance().encrypt("n7=7=7d", pwd));

        String url = builder.buildUrl(6010);
        WeakReference<UserViewModel> weakReference = new WeakReference<>(this);
        netClient.newRequest().responseClass(UserInfoData.class)
                .url(url)
                .requestCode(6010)
                .useCache(true)
                .callback(new HttpCallback<BaseData<UserInfoData>>() {
                    @Override
                    public void onPulled(BaseData<UserInfoData> ndData) {

                        UserViewModel weakThis = weakReference.get();
                        if (weakThis == null) {
                            return;
                        }
                        weakThis.handleUserInfoWithCallback(ndData, callback);
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        // A network failure shows a toast and also reports the network-anomaly
                        // text to the callback.
                        ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                        if (callback != null) {
                            callback.onError(ApplicationReader.appContext.getString(R.string.network_anomaly));
                        }
                    }
                }).get();
    }

    /**
     * SMS-code login; the reply goes to applyUserInfo, and a network failure reports the
     * login-error text.
     */
    public void loginWithPhone(String phone, String smsCode, BindCallback callback) {
        RequestBuilder builder = new RequestBuilder(ApplicationReader.appContext);
        builder.addParam("Phone", phone);
        builder.addParam("SMSCode", smsCode);

        String url = builder.buildUrl(50035);
        WeakReference<UserViewModel> weakReference = new WeakReference<>(this);
        netClient.newRequest().responseClass(UserInfoData.class)
                .url(url)
                .requestCode(50035)
                .useCache(true)
                .callback(new HttpCallback<BaseData<UserInfoData>>() {
                    @Override
                    public void onPulled(BaseData<UserInfoData> ndData) {
                        UserViewModel weakThis = weakReference.get();
                        if (weakThis == null) {
                            return;
                        }
                        weakThis.applyUserInfo(ndData, callback);
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                        if (callback != null) {
                            callback.onError(ApplicationReader.appContext.getString(R.string.login_error));
                        }
                    }
                }).get();
    }

    /**
     * Third-party login only stores the returned session id and then reports success; it does not
     * set the user LiveData. It keeps no WeakReference because it touches no view-model state.
     */
    public void loginWithThirdParty(int type, String Exid, String Access_token, BindCallback callback) {
        RequestBuilder builder = new RequestBuilder();
        builder.addParam("Type", type);
        builder.addParam("Exid", Exid);
        builder.addParam("AccessToken", Access_token);
        builder.addParam("package", AppConfig.context.getPackageName());

        String url = builder.buildUrl(603);
        netClient.newRequest().responseClass(LoginResponse.class)
                .url(url)
                .requestCode(603)
                .useCache(true)
                .callback(new HttpCallback<BaseData<LoginResponse>>() {
                    @Override
                    public void onPulled(BaseData<LoginResponse> ndData) {
                        if (ndData == null || !ndData.isSuccess()) {
                            if (callback != null) {
                                callback.onError(ndData.Description);
                            }
                            return;
                        }
                        // If reading the reply or storing sID throws, the error is logged and
                        // onSuccess still fires.
                        try {
                            LoginResponse response = ndData.get();
                            AppSettings.getInstance().setSessionId(response.sID);
                        } catch (Exception e) {
                            LogUtils.log(e);
                        }
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                        if (callback != null) {
                            callback.onError(ApplicationReader.appContext.getString(R.string.login_error));
                        }
                    }
                }).get();
    }

    /**
     * An empty or null oldPwd leaves out the oldpwd parameter and sends only the new, encrypted
     * Pwd. The reply goes through handleAccountBound.
     */
    public void changePassword(String oldPwd, String newPwd, BindCallback callback) {
        RequestBuilder builder = new RequestBuilder(ApplicationReader.appContext);
        if (!TextUtils.isEmpty(oldPwd)) {
            builder.addParam("oldpwd", CipherUtils.getInstance().encrypt("n7=7=7d", oldPwd));
        }
        builder.addParam("Pwd", CipherUtils.getInstance().encrypt("n7=7=7d", newPwd));

        String url = builder.buildUrl(605);
        WeakReference<UserViewModel> weakReference = new WeakReference<>(this);
        netClient.newRequest().responseClass(Void.class)
                .url(url)
                .requestCode(605)
                .useCache(true)
                .callback(new HttpCallback<BaseData<Void>>() {
                    @Override
                    public void onPulled(BaseData<Void> ndData) {
                        UserViewModel weakThis = weakReference.get();
                        if (weakThis == null) {
                            return;
                        }
                        weakThis.handleAccountBound(ndData, callback);
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                        if (callback != null) {
                            callback.onError(ApplicationReader.appContext.getString(R.string.network_anomaly));
                        }
                    }
                }).get();
    }

    public void bindPhone(String code, String phone, BindCallback callback) {
        // Needs a held user, because the request is keyed by that user's account; with no user it
        // returns without calling back.
        if (getUserLiveData().getValue() == null) {
            return;
        }
        String account = getUserLiveData().getValue().account;

        RequestBuilder builder = new RequestBuilder(ApplicationReader.appContext);
        builder.addParam("account", account);
        builder.addParam("smsCode", code);

        String url = builder.buildUrl(50014);
        WeakReference<UserViewModel> weakReference = new WeakReference<>(this);
        netClient.newRequest().responseClass(Void.class)
                .url(url)
                .requestCode(50014)
                .useCache(true)
                .callback(new HttpCallback<BaseData<Void>>() {
                    @Override
                    public void onPulled(BaseData<Void> ndData) {
                        UserViewModel weakThis = weakReference.get();
                        if (weakThis == null) {
                            return;
                        }

                        // On success a full reload is started before onSuccess; a null reply
                        // produces no callback.
                        if (ndData != null && ndData.StatusCode == 10000) {
                            weakThis.refreshUser();
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else if (callback != null && ndData != null) {
                            callback.onError(ndData.Description);
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                        callback.onError(AppConfig.context.getString(R.string.network_anomaly));
                    }
                }).get();
    }

    /**
     * Asks for a verification code for the held user's account; it returns silently when no user
     * is held, and it needs no WeakReference because the reply never touches view-model state.
     */
    public void sendVerifyCode(String phone, BindCallback callback) {
        UserInfoData userInfo = getUserLiveData().getValue();
        if (userInfo == null) {
            return;
        }

        String account = userInfo.account;

        RequestBuilder builder = new RequestBuilder(ApplicationReader.appContext);
        builder.addParam("Phone", phone);
        builder.addParam("account", account);

        String url = builder.buildUrl(50013);
        netClient.newRequest().responseClass(Void.class)
                .url(url)
                .requestCode(50013)
                .useCache(true)
                .callback(new HttpCallback<BaseData<Void>>() {
                    @Override
                    public void onPulled(BaseData<Void> ndData) {
                        // A null reply produces no callback; otherwise status 10000 means
                        // onSuccess and any other status passes Description to onError.
                        if (ndData != null) {
                            if (ndData.StatusCode == 10000) {
                                callback.onSuccess();
                            } else {
                                callback.onError(ndData.Description);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                        callback.onError(AppConfig.context.getString(R.string.network_anomaly));
                    }
                }).get();
    }

    /**
     * Requests an SMS code with no signed-in user required; on a network failure it shows a toast
     * and reports an empty message to onError.
     */
    public void sendSmsCode(String phone, BindCallback callback) {
        RequestBuilder builder = new RequestBuilder(ApplicationReader.appContext);
        builder.addParam("Phone", phone);

        String url = builder.buildUrl(50025);
        netClient.newRequest().responseClass(Void.class)
                .url(url)
                .requestCode(50025)
                .useCache(true)
                .callback(new HttpCallback<BaseData<Void>>() {
                    @Override
                    public void onPulled(BaseData<Void> ndData) {
                        if (ndData != null) {
                            if (ndData.StatusCode == 10000) {
                                callback.onSuccess();
                            } else {
                                callback.onError(ndData.Description);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                        callback.onError("");
                    }
                }).get();
    }

    /**当前用户已经签到了，就不要再请求了*/
    public void signIn() {
        // The reply goes through handleSignInResult, and a network error only shows a toast.
        if (getUserLiveData().getValue() != null && getUserLiveData().getValue().signIn) {
            return;
        }
        String url = new RequestBuilder(ApplicationReader.appContext, true)
                .buildUrl(RequestCodes.SIGN_IN);
        WeakReference<UserViewModel> weakReference = new WeakReference<>(this);
        netClient.newRequest().responseClass(Response_6001.class)
                .url(url)
                .requestCode(RequestCodes.SIGN_IN)
                .useCache(true)
                .callback(new HttpCallback<BaseData<Response_6001>>() {
                    @Override
                    public void onPulled(BaseData<Response_6001> ndData) {
                        UserViewModel weakThis = weakReference.get();
                        if (weakThis == null) {
                            return;
                        }
                        weakThis.handleSignInResult(ndData);
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                    }
                }).get();
    }

    /**
     * Uploads the avatar as a multipart part named "img" to the profile-update endpoint. It does
     * not change the held user, so callers must reload to see the new avatar.
     */
    public void uploadAvatar(byte[] img, BindCallback callback) {
        String url = new RequestBuilder(ApplicationReader.appContext)
                .buildUrl(RequestCodes.PROFILE_UPDATE);

        MultipartBody.MultipartPart part = new MultipartBody.MultipartPart("img", img);
        byte[] body = null;
        // If building the multipart body throws, the error is logged and the request is still
        // posted with a null body.
        try {
            body = MultipartBody.toBytes(part);
        } catch (Exception e) {
            LogUtils.log(e);
        }

        netClient.newRequest().url(url)
                .responseClass(Void.class)
                .body(body)
                .requestCode(RequestCodes.PROFILE_UPDATE)
                .callback(new HttpCallback<BaseData<Void>>() {
                    @Override
                    public void onPulled(@Nullable BaseData<Void> result) {
                        // Any non-empty Description is sent to onError before the status is
                        // checked.
                        if (result != null && !TextUtils.isEmpty(result.Description)
                                && callback != null) {
                            callback.onError(result.Description);
                        }
                        if (result != null && result.StatusCode == 10000) {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                        if (callback != null) {
                            callback.onError(ApplicationReader.appContext.getString(R.string.login_error));
                        }
                    }
                }).post();
    }

    /**
     * Convenience entry with no callback; it goes to postProfile with no image body.
     */
    public void updateProfile(Map<String, String> params) {
        updateProfileWithCallback(params, null);
    }

    public void updateProfileWithCallback(Map<String, String> params, BindCallback callback) {
        postProfile(params, null, callback);
    }

    /**
     * Each map entry becomes a URL parameter through addParam, and data (possibly null) is sent as
     * the POST body. The same params and data are handed to applyProfileUpdate so it knows which
     * fields changed.
     */
    public void postProfile(Map<String, String> params, byte[] data, BindCallback callback) {
        RequestBuilder builder = new RequestBuilder(ApplicationReader.appContext);
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addParam(entry.getKey(), entry.getValue());
            }
        }

        String url = builder.buildUrl(RequestCodes.PROFILE_UPDATE);
        WeakReference<UserViewModel> weakReference = new WeakReference<>(this);
        netClient.newRequest().url(url)
                .responseClass(UserInfoData.class)
                .body(data)
                .requestCode(RequestCodes.PROFILE_UPDATE)
                .callback(new HttpCallback<BaseData<UserInfoData>>() {
                    @Override
                    public void onPulled(@Nullable BaseData<UserInfoData> result) {
                        UserViewModel weakThis = weakReference.get();
                        if (weakThis == null) {
                            return;
                        }
                        weakThis.applyProfileUpdate(result, callback, params,
                                data);
                    }

                    @Override
                    public void onError(int errorCode, @Nullable Throwable t) {
                        ToastUtil.show(ResourceUtil.getString(R.string.network_anomaly));
                        if (callback != null) {
                            callback.onError(ApplicationReader.appContext.getString(R.string.login_error));
                        }
                    }
                }).post();
    }

    /**
     * A null Uri falls back to a plain postProfile call. Otherwise ProfileImageTask runs on
     * NetExecutor's executor with both a direct and a weak reference to this view model.
     */
    public void updateProfileWithImage(Map<String, String> params, Uri imagePath, BindCallback callback) {
        if (imagePath == null) {
            postProfile(params, null, callback);
            return;
        }

        WeakReference<UserViewModel> weakThis = new WeakReference<>(this);
        NetExecutor.getExecutor().execute(new ProfileImageTask(this, imagePath, weakThis, params, callback));
    }

    /**
     * Each getter creates its MutableLiveData on first use, so observers and writers always get
     * the same instance for the life of this view model.
     */
    public MutableLiveData<Response_40034> getPopData() {
        if (popData == null) {
            popData = new MutableLiveData<>();
        }
        return popData;
    }

    public MutableLiveData<Action_500371> getActionData() {
        if (actionData == null) {
            actionData = new MutableLiveData<>();
        }
        return actionData;
    }

    public MutableLiveData<Integer> getPendingCount() {
        if (pendingCount == null) {
            pendingCount = new MutableLiveData<>();
        }
        return pendingCount;
    }

    public MutableLiveData<String> getMessage() {
        if (message == null) {
            message = new MutableLiveData<>();
        }
        return message;
    }

    public MutableLiveData<Response_6001> getSignInResult() {
        if (signInResult == null) {
            signInResult = new MutableLiveData<>();
        }
        return signInResult;
    }

    public MutableLiveData<Response_6002> getSignData() {
        if (signData == null) {
            signData = new MutableLiveData<>();
        }
        return signData;
    }

    public MutableLiveData<Response_6002> getPendingSignData() {
        if (pendingSignData == null) {
            pendingSignData = new MutableLiveData<Response_6002>();
        }
        return pendingSignData;
    }

    public MutableLiveData<Integer> getUnreadCount() {
        if (unreadCount == null) {
            unreadCount = new MutableLiveData<>();
        }
        return unreadCount;
    }

    public MutableLiveData<List<TalkEntry>> getTalks() {
        if (talks == null) {
            talks = new MutableLiveData<>();
        }
        return talks;
    }

    /**
     * Returns the shared singleton, not a copy, so writes through any view model reach every
     * observer.
     */
    public UserLiveData getUserLiveData() {
        return userLiveData;
    }

    /**
     * Another name for getUserLiveData; both return the same object.
     */
    public UserLiveData getUserInfo() {
        return getUserLiveData();
    }

    /** Counts the signed-in user's unread customer-service messages into getUnreadCount (0 when signed out). */
    public void refreshUnread() {
        UserInfoData user = getUserLiveData().getValue();
        if (user == null) {
            getUnreadCount().setValue(0);
            return;
        }
        // A probe entry carrying only the service uid selects the customer-service conversation.
        TalkEntry service = new TalkEntry();
        service.uid = ChatConstants.SERVICE_UID;
        // The talk database is scoped by the user id as a string, so each account counts only its
        // own messages.
        new TalkDbExecutor(String.valueOf(user.userId)).countUnread(service, new DbCallback<Integer>() {
            @Override
            public void onComplete(Integer count) {
                getUnreadCount().setValue(count);
            }
        });
    }
}
