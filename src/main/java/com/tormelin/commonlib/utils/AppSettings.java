/*
 * Keeps the app's persisted settings: a lazily created singleton wraps the "config"
 * SharedPreferences obtained from PreferenceStore, and most methods are a one-key read with a
 * default or a write through apply. Several values are packed into strings: daily counters as a
 * date plus a count, and shown ad ids, hidden tips and search history as comma-separated lists.
 * The device id lives in a separate "setting" file behind a static cache, and the login session
 * falls back to the older "changdu_setting" file. A per-process latch remembers whether this run
 * began as a first launch, so later writes to that flag don't change the answer mid-run.
 */
package com.tormelin.commonlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tormelin.analytics.AnalyticsReporter;
import app.config.AppConfig;
import prefs.PreferenceStore;
import com.tormelin.commonlib.common.ActivityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class AppSettings {

	/**
	 * File name for the preferences behind every instance method; the device id and the older
	 * session entry are kept in other files.
	 */
	private static final String CONFIG_PREF_NAME = "config";

	/**
	 * Assigned once in the private constructor and read by every instance accessor, so nothing can
	 * run before getInstance has built the object.
	 */
	private SharedPreferences prefs;

	private static AppSettings instance;

	private String userSessionKey = "user_session";
	private String historyKey = "history";
	private String firstInstallKey = "first_install";
	private String genderKey = "gender";
	private String showShelfKey = "show_shelf";
	private String showStoreKey = "show_store";
	private String showFinderKey = "show_finder";
	private String showMineKey = "show_mine";
	private String showStoreIndexKey = "show_store_index";
	private String showSearchKey = "show_search";
	private String signTimeKey = "sign_time";
	private String adPopTimeKey = "ad_pop_time";
	private String adPopIdTimeKey = "ad_pop_id_time";

	private String pushDataKey = "push_data";

	private String dpLinkDataKey = "dp_link_data";

	private String accountKey = "account";

	private String couponMaxKey = "coupon_max";
	private String couponDateKey = "coupon_date";

	private String hideSmsQuickTipKey = "HideSmsQuickTip";
	private String creditDayKey = "creit_day";
	private String fromMessageKey = "from_message";

	private String changduUriKey = "changdu_uri";

	/**
	 * In-memory copy of the device id; it is filled only by setAutoUuid, so a value found in
	 * storage is returned without being cached and later calls read the preference again.
	 */
	private static String cachedUuid;

	/**
	 * Tries four sources in order: the static cache, the stored "autoUUID", the platform device id
	 * and finally a freshly created id.
	 */
	public static String getAutoUuid() {

		if (!TextUtils.isEmpty(cachedUuid)) {
			return cachedUuid;
		}

		String uuid = PreferenceStore.INSTANCE.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("autoUUID", null);
		if (TextUtils.isEmpty(uuid)) {
			uuid = DeviceIdUtils.getDeviceId(AppConfig.context);
			// Any of the listed placeholder strings, matched ignoring case, counts as no id, so a
			// generated id is used instead.
			if (TextUtils.isEmpty(uuid) || uuid.compareToIgnoreCase("00000000") == 0 || uuid.compareToIgnoreCase("000000000000000") == 0 || uuid.compareToIgnoreCase("Unknown") == 0 || uuid.compareToIgnoreCase("0") == 0) {
				uuid = generateUuid();
			}
			// Only a non-empty id is saved; if generation also returns empty, the empty value is
			// returned and the whole lookup runs again on the next call.
			if (!TextUtils.isEmpty(uuid))
				setAutoUuid(uuid);
		}
		return uuid;
	}

	public static void setAutoUuid(String uuid) {
		cachedUuid = uuid;
		SharedPreferences settings = PreferenceStore.INSTANCE.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// commit rather than apply writes synchronously, so the id is on disk before this method
		// returns.
		editor.putString("autoUUID", uuid);
		editor.commit();
	}

	public static String generateUuid() {
		return DeviceIdUtils.createUuid();
	}

	/**
	 * Never returns null: the current key is read first, then the legacy "AutoLoginSession" entry,
	 * and anything still empty becomes "".
	 */
	public String getAutoLoginSession() {
		String userSession = "";
		if (TextUtils.isEmpty(userSession)) {
			userSession = prefs.getString(userSessionKey, "");
			if (TextUtils.isEmpty(userSession)) {
				// 尝试从旧的 session 存储池里获取
				SharedPreferences oldSp = PreferenceStore.INSTANCE.getSharedPreferences("changdu_setting",
						Context.MODE_PRIVATE);
				userSession = oldSp.getString("AutoLoginSession", null);
			}
			// The legacy lookup defaults to null, so this turns a missing value into "".
			if (TextUtils.isEmpty(userSession)) {
				userSession = "";
			}
		}
		return userSession;
	}

	public boolean hasProcessedLink(){
		return prefs.getBoolean("hasProcessLink",false);
	}

	/**
	 * Private; the only instance is created by getInstance.
	 */
	private AppSettings(Context context) {

		prefs = PreferenceStore.INSTANCE.getSharedPreferences(CONFIG_PREF_NAME, Context.MODE_PRIVATE);
	}

	public boolean hasRequestedInstall(){
		return prefs.getBoolean("has_request_install",false);
	}
	public boolean isQuickTipHidden(String tip) {
		String allHideTipStr = getHideSmsQuickTip();
		// Both sides are wrapped in commas so only a whole entry matches; with "a,bc" stored, tip
		// "b" gives ",a,bc," which lacks ",b,", so the result is false.
		if (("," + allHideTipStr + ",").contains("," + tip + ",")) {
			return true;
		}
		return false;
	}

	public boolean isCreditDayToday() {
		// An empty value means setCreditDay has never run, so the method returns false without
		// formatting a date.
		String savedDate = prefs.getString(creditDayKey, "");
		if (TextUtils.isEmpty(savedDate)) {
			return false;
		}
		// Same pattern and locale as setCreditDay, so a value written today compares equal.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", ActivityUtils.getLocale(AppConfig.context));
		String nowDate = sf.format(Calendar.getInstance().getTime());
		if (nowDate.equalsIgnoreCase(savedDate)) {
			return true;
		}
		return false;
	}

	public boolean isShowFinder() {
		return prefs.getBoolean(showFinderKey, false);
	}

	public boolean isFirstInstall() {
		// Defaults to true, so an install counts as first until setNotFirstInstall writes false.
		return prefs.getBoolean(firstInstallKey, true);
	}

	public boolean isShowMine() {
		return prefs.getBoolean(showMineKey, false);
	}

	public boolean isCouponDateToday() {
		// Uses the same pattern as setCouponDate; an unset value is "" and never equals today's
		// non-empty date string.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String nowDate = sf.format(new Date(System.currentTimeMillis()));
		String recordDate = prefs.getString(couponDateKey, "");

		if (nowDate.equalsIgnoreCase(recordDate)) {
			return true;
		}
		return false;

	}

	public boolean isShowSearch() {
		return prefs.getBoolean(showSearchKey, false);
	}

	public boolean isShowShelf() {
		return prefs.getBoolean(showShelfKey, false);
	}

	public boolean isShowStore() {
		return prefs.getBoolean(showStoreKey, false);
	}

	public void saveString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public void setChanduUri(String uri){
		prefs.edit().putString(changduUriKey, uri).apply();
	}

	public void setDpLinkData(String datastring) {
		prefs.edit().putString(dpLinkDataKey, datastring).apply();
	}

	public void saveInt(String name, int lastCheckNewappVersionCode) {
		prefs.edit().putInt(name, lastCheckNewappVersionCode).apply();
	}

	public void setNdAction(String action) {
		prefs.edit().putString("nd_action", action).apply();
	}

	public void savePushInfo(String push_title, String push_text, String push_data) {

		// A call with all three parts empty stores nothing and leaves any earlier push entry in
		// place.
		if (TextUtils.isEmpty(push_title) && TextUtils.isEmpty(push_text) && TextUtils.isEmpty(push_data))
			return;

		JSONObject object = new JSONObject();
		try {
			object.put("push_title", push_title);
			object.put("push_text", push_text);
			// The analytics data is stored under "sensorsdata" rather than "push_data".
			object.put("sensorsdata", push_data);
		} catch (Throwable e) {
			// A failed put is reported, and whatever keys were set before the failure are still
			// saved below.
			AnalyticsReporter.reportException(e);
		}
		prefs.edit().putString("push_ob", object.toString()).apply();
	}

	public void setPushData(Object messageBanner) {
		// Serialised with fastjson; consumePushData reads it back once and then blanks it.
		prefs.edit().putString(pushDataKey, JSON.toJSONString(messageBanner)).apply();
	}

	/**
	 * Keeps a per-day counter stored as "date,count": on the same day a stored count of 2 becomes
	 * 3, and on a new day or an empty value the counter restarts at 1.
	 */
	public void incrementAdPopTimes() {

		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String nowDate = sf.format(new Date(System.currentTimeMillis()));
		String popTimes = prefs.getString(adPopTimeKey, "");

		String newSign = "";
		// The stored text is checked with contains, so a stored value with today's date anywhere
		// in it is treated as today's.
		if (TextUtils.isEmpty(popTimes) || !popTimes.contains(nowDate)) {
			newSign = nowDate + "," + "1";
		} else {
			String[] strs = popTimes.split(",");
			if (strs.length > 1) {
				// A non-numeric count makes Integer.parseInt throw NumberFormatException out of
				// this method.
				int times = Integer.parseInt(strs[1]);
				times++;
				newSign = nowDate + "," + times;
			} else {
				newSign = nowDate + "," + "1";
			}
		}
		prefs.edit().putString(adPopTimeKey, newSign).apply();
	}

	public void recordAdPopId(long adId) {
		// The pattern ends in a dash, so each entry is today's date, a dash and the id.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd-");
		String nowDate = sf.format(new Date(System.currentTimeMillis()));

		String content = nowDate + adId;

		String stored = prefs.getString(adPopIdTimeKey, "");

		// New entries are appended to the comma list, which keeps growing across days until
		// clearAdPopId blanks it.
		if (!TextUtils.isEmpty(stored)) {
			content = stored + "," + content;
		}
		prefs.edit().putString(adPopIdTimeKey, content).apply();
	}

	public void setCouponDate() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String nowDate = sf.format(new Date(System.currentTimeMillis()));
		prefs.edit().putString(couponDateKey, nowDate).apply();
	}

	public void setCouponMax(int couponMax) {
		prefs.edit().putInt(couponMaxKey, couponMax).apply();
	}

	public void setCreditDay() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", ActivityUtils.getLocale(AppConfig.context));
		String nowDate = sf.format(Calendar.getInstance().getTime());
		prefs.edit().putString(creditDayKey, nowDate).apply();
	}

	public void addQuickTip(String tip) {
		// Line breaks become spaces and the ends are trimmed; a null tip throws
		// NullPointerException here, and a comma inside the tip is kept.
		tip = tip.replace("\n", " ").trim().replace("\r", " ").trim();
		String allHideTipStr = getHideSmsQuickTip();
		ArrayList<String> hideTips = new ArrayList<String>(Arrays.asList(allHideTipStr.split(",")));
		// Same whole-entry comma check as isQuickTipHidden; an existing tip leaves the stored list
		// unchanged.
		if (("," + allHideTipStr + ",").contains("," + tip + ",")) {
			return;
		}
		// The list is rebuilt without empty entries, so a stored "" or a stray double comma does
		// not leave blanks before the appended tip.
		StringBuffer hideTipBuff = new StringBuffer();
		for (String hideTip : hideTips) {
			if (!TextUtils.isEmpty(hideTip)) {
				hideTipBuff.append(hideTip);
				hideTipBuff.append(",");
			}
		}
		hideTipBuff.append(tip);
		prefs.edit().putString(hideSmsQuickTipKey, hideTipBuff.toString()).apply();
	}

	public void setShowFinder(boolean isShowFinder) {
		prefs.edit().putBoolean(showFinderKey, isShowFinder).apply();
	}

	public void addHistory(String s) {
		// Commas are replaced by spaces so one search term can never split into two list entries.
		s = s.replace("\n", " ").trim().replace("\r", " ").trim().replace(",", " ").trim();
		String allHistoryStr = getHistory();
		ArrayList<String> histories = new ArrayList<String>(Arrays.asList(allHistoryStr.split(",")));
		// A repeated term is removed and then appended, so it moves to the end: with "a,b,c"
		// stored, adding "a" gives "b,c,a".
		if (histories.contains(s)) {
			histories.remove(s);
		}
		StringBuffer historyBuff = new StringBuffer();
		for (String history : histories) {
			if (!TextUtils.isEmpty(history)) {
				historyBuff.append(history);
				historyBuff.append(",");
			}
		}
		historyBuff.append(s);
		prefs.edit().putString(historyKey, historyBuff.toString()).apply();
	}

	public void setNotFirstInstall() {
		prefs.edit().putBoolean(firstInstallKey, false).apply();
	}

	public void clearAdPopId() {
		prefs.edit().putString(adPopIdTimeKey, "").apply();
	}

	public void markFromMessage(){
		setFromMessage(true);
	}
	public void clearPushInfo() {
		prefs.edit().remove("push_ob").apply();
	}

	public void setFromMessage(boolean isFromMessage) {
		prefs.edit().putBoolean(fromMessageKey, isFromMessage).apply();
	}

	public void clearHistory() {
		prefs.edit().putString(historyKey, "").apply();
	}

	public void setGender(int gender) {
		prefs.edit().putInt(genderKey, gender).apply();
	}

	public void clearSession() {
		// The legacy entry is removed as well, otherwise getAutoLoginSession would fall back to it
		// and return the old session.
		prefs.edit().putString(userSessionKey, "").apply();
		// 同时把老的存储池中的也给清空
		PreferenceStore.INSTANCE.getSharedPreferences("changdu_setting", Context.MODE_PRIVATE).edit().remove("AutoLoginSession").apply();
	}

	public void setRequestedInstall() {
		prefs.edit().putBoolean("has_request_install",true).apply();
	}

	public boolean consumeFromMessage(){
		// Read-and-clear: true at most once per markFromMessage, since the flag is reset before
		// returning.
		boolean r = prefs.getBoolean(fromMessageKey, false);
		if (r) {
			setFromMessage(false);
		}
		return r;
	}

	public void setNotificationPopTime() {
		prefs.edit().putLong("notification_pop_time", System.currentTimeMillis()).apply();
	}

	/**
	 * Created on first use from AppConfig.getContext; no locking is applied here.
	 */
	public static AppSettings getInstance() {
		if (instance == null) {
			instance = new AppSettings(AppConfig.getContext());
		}
		return instance;
	}

	public String getAccount() {
		return prefs.getString(accountKey, "");
	}

	/**
	 * Returns 1 or 0 rather than a boolean; an id matches only as a whole entry recorded today, so
	 * id 4 does not match a stored entry for id 42.
	 */
	public int hasAdPopped(long adId) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd-");
		String nowDate = sf.format(new Date(System.currentTimeMillis()));

		String stored = prefs.getString(adPopIdTimeKey, "");
		String content = nowDate + adId;
		if (("," + stored + ",").contains("," + content + ",")) {
			return 1;
		}
		return 0;
	}

	public void setShowMine(boolean isShowMine) {
		prefs.edit().putBoolean(showMineKey, isShowMine).apply();
	}

	/**
	 * Returns 0 for an empty value, a value from another day, or one without a count field.
	 */
	public int getAdPopTimesToday() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String nowDate = sf.format(new Date(System.currentTimeMillis()));
		String popTimes = prefs.getString(adPopTimeKey, "");
		if (TextUtils.isEmpty(popTimes)) {
			return 0;
		}
		// Same date test as incrementAdPopTimes, so yesterday's count reads as 0.
		if (!popTimes.contains(nowDate)) {
			return 0;
		}
		String[] strs = popTimes.split(",");
		if (strs.length > 1) {
			return Integer.parseInt(strs[1]);
		}
		return 0;
	}

	public void setProcessedLink() {
		prefs.edit().putBoolean("hasProcessLink", true).apply();
	}

	public String getChanduUri(){
		return prefs.getString(changduUriKey, "");
	}

	public void setShowSearch(boolean isShowSearch) {
		prefs.edit().putBoolean(showSearchKey, isShowSearch).apply();
	}

	public int getCouponMax() {
		return prefs.getInt(couponMaxKey, 0);
	}

	public void setShowShelf(boolean isShowShelf) {
		prefs.edit().putBoolean(showShelfKey, isShowShelf).apply();
	}

	public String getDpLinkData() {
		return prefs.getString(dpLinkDataKey, "");
	}

	/**
	 * Same "date,count" scheme as incrementAdPopTimes, kept under the sign-time key.
	 */
	public void incrementSignTimes() {

		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String nowDate = sf.format(new Date(System.currentTimeMillis()));
		String signTimes = prefs.getString(signTimeKey, "");

		String newSign = "";
		if (TextUtils.isEmpty(signTimes) || !signTimes.contains(nowDate)) {
			newSign = nowDate + "," + "1";
		} else {
			String[] strs = signTimes.split(",");
			if (strs.length > 1) {
				int times = Integer.parseInt(strs[1]);
				times++;
				newSign = nowDate + "," + times;
			} else {
				newSign = nowDate + "," + "1";
			}
		}
		prefs.edit().putString(signTimeKey, newSign).apply();
	}

	public int getGender() {
		// -1 means no gender has been saved.
		return prefs.getInt(genderKey, -1);
	}

	public void setShowStoreIndex(int showMineIndex) {
		prefs.edit().putInt(showStoreIndexKey, showMineIndex).apply();
	}

	public String getHistory() {
		return prefs.getString(historyKey, "");
	}

	public void setShowStore(boolean isShowStore) {
		prefs.edit().putBoolean(showStoreKey, isShowStore).apply();
	}

	public void setAccount(String account) {
		prefs.edit().putString(accountKey, account).apply();
	}

	public long getNotificationPopTime() {
		return prefs.getLong("notification_pop_time", 0);
	}

	public void setSessionId(String sessionId) {
		prefs.edit().putString(userSessionKey, sessionId).apply();
	}

	public int getInt(String lastCheckNewappVersionCode) {
		// Any key that was never written reads as 0.
		return prefs.getInt(lastCheckNewappVersionCode, 0);
	}

	public String getNdAction() {
		return prefs.getString("nd_action", "");
	}

	public String getPushOb() {
		return prefs.getString("push_ob", "");
	}

	public String consumePushData() {
		// The value is blanked right after reading, so a second call returns "".
		String pushData = prefs.getString(pushDataKey, "");
		prefs.edit().putString(pushDataKey, "").apply();
		return pushData;
	}

	public String getHideSmsQuickTip() {
		return prefs.getString(hideSmsQuickTipKey, "");
	}

	/**
	 * Reads the counter kept by incrementSignTimes; 0 on an empty value, another day, or a missing
	 * count.
	 */
	public int getSignTimesToday() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String nowDate = sf.format(new Date(System.currentTimeMillis()));
		String signTimes = prefs.getString(signTimeKey, "");
		if (TextUtils.isEmpty(signTimes)) {
			return 0;
		}
		if (!signTimes.contains(nowDate)) {
			return 0;
		}
		String[] strs = signTimes.split(",");
		if (strs.length > 1) {
			return Integer.parseInt(strs[1]);
		}
		return 0;
	}

	public int getStoreIndex() {
		// -1 means no index has been saved by setShowStoreIndex.
		return prefs.getInt(showStoreIndexKey, -1);
	}

	public String getString2(String lastUpgradeTimeKey) {
		return getStringOrDefault(lastUpgradeTimeKey, "");
	}

	public String getStringOrDefault(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	// ---- Members used by MainActivity, GuideActivity, UserViewModel and TextViewerActivity ----

	private static final String FIRST_LAUNCH_KEY = "first_launch";
	private static final String SEX_KEY = "sex";
	private static final String ACTION_MAX_ID_KEY = "action_max_id";
	private static final String SKIP_ACTION_REQUEST_KEY = "skip_action_request";
	private static final String ADVERTISING_ID_KEY = "advertising_id";
	private static final String LAST_VERSION_CODE_KEY = "last_version_code";
	private static final String CLOSE_LINK_HANDLED_KEY = "close_link_handled";
	private static final String JUMP_SEARCH_KEY = "jump_search";
	private static final String JUMP_WELFARE_KEY = "jump_welfare";
	private static final String JUMP_USER_KEY = "jump_user";

	/** Whether the first-launch flag was still set when this process first read the settings. */
	private Boolean launchedAsNew;

	/**
	 * Same as getStringOrDefault, reading from the "config" file.
	 */
	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public void putString(String key, String value) {
		saveString(key, value);
	}

	/** The install channel from the manifest meta-data, see ChannelUtil. */
	public String getChannel() {
		return com.tormelin.commonlib.common.ChannelUtil.getChannel(AppConfig.getContext());
	}

	/**
	 * True until resetSexSelection ends the first-launch step on the main screen. Separate from
	 * isFirstInstall, which the first-install splash already clears before the main screen opens.
	 */
	public boolean isFirstLaunch() {
		// Defaults to true, so a fresh install reads as a first launch.
		boolean first = prefs.getBoolean(FIRST_LAUNCH_KEY, true);
		// The first read of the flag in this process is latched, so isNewUser keeps its answer
		// after resetSexSelection clears the flag.
		if (launchedAsNew == null) {
			launchedAsNew = first;
		}
		return first;
	}

	/**
	 * Ends the first-launch sex-selection step: the default sex is applied once, after which
	 * isFirstLaunch returns false. The sex already chosen (getSex) is kept.
	 */
	public void resetSexSelection() {
		if (launchedAsNew == null) {
			// The flag is captured before it is cleared: on a fresh install where this runs first,
			// isNewUser stays true while isFirstLaunch turns false.
			launchedAsNew = prefs.getBoolean(FIRST_LAUNCH_KEY, true);
		}
		prefs.edit().putBoolean(FIRST_LAUNCH_KEY, false).apply();
	}

	/** The sex the user picked; -1 when none was picked yet. */
	public int getSex() {
		return prefs.getInt(SEX_KEY, -1);
	}

	public void setSex(int sex) {
		prefs.edit().putInt(SEX_KEY, sex).apply();
	}

	/** True for the whole process run that started on a fresh install (first launch). */
	public boolean isNewUser() {
		// Falls back to the stored flag when neither isFirstLaunch nor resetSexSelection has run
		// yet in this process.
		if (launchedAsNew == null) {
			launchedAsNew = prefs.getBoolean(FIRST_LAUNCH_KEY, true);
		}
		return launchedAsNew;
	}

	/** Same as isNewUser: the user-info request flags the first run after installing. */
	public boolean isNewInstall() {
		return isNewUser();
	}

	/** The ndaction saved by the launch screen, opened once the main screen is up. */
	public String getPendingNdAction() {
		// The pending and push ndactions share the single "nd_action" key, so setting either one
		// replaces the other.
		return getNdAction();
	}

	public void setPendingNdAction(String action) {
		setNdAction(action);
	}

	/** The ndaction carried by a push notification (stored by the launch screen). */
	public String getPushNdAction() {
		return getNdAction();
	}

	public void setPushNdAction(String action) {
		setNdAction(action);
	}

	/** The push title, text and analytics data saved by savePushInfo, as JSON. */
	public String getPushExtra() {
		// Returns "" when nothing is stored or after clearPushExtra.
		return getPushOb();
	}

	public void clearPushExtra() {
		clearPushInfo();
	}

	public boolean isJumpToShelf() {
		// The shelf and store jump flags are the show_shelf and show_store values under other
		// names.
		return isShowShelf();
	}

	public void setJumpToShelf(boolean jump) {
		setShowShelf(jump);
	}

	public boolean isJumpToStore() {
		return isShowStore();
	}

	public void setJumpToStore(boolean jump) {
		setShowStore(jump);
	}

	public boolean isJumpToWelfare() {
		return prefs.getBoolean(JUMP_WELFARE_KEY, false);
	}

	public void setJumpToWelfare(boolean jump) {
		prefs.edit().putBoolean(JUMP_WELFARE_KEY, jump).apply();
	}

	public boolean isJumpToUser() {
		// Also true when the older show_mine flag is set; setJumpToUser(true) writes only
		// jump_user.
		return prefs.getBoolean(JUMP_USER_KEY, false) || isShowMine();
	}

	public void setJumpToUser(boolean jump) {
		prefs.edit().putBoolean(JUMP_USER_KEY, jump).apply();
		// Clearing both keys is needed, since the getter reads true if either is set.
		if (!jump) {
			setShowMine(false);
		}
	}

	public boolean isJumpToSearch() {
		// Same two-flag rule as isJumpToUser, with show_search as the older flag.
		return prefs.getBoolean(JUMP_SEARCH_KEY, false) || isShowSearch();
	}

	public void setJumpToSearch(boolean jump) {
		prefs.edit().putBoolean(JUMP_SEARCH_KEY, jump).apply();
		if (!jump) {
			setShowSearch(false);
		}
	}

	/**
	 * Records the running version code, so the next start compares against this version.
	 */
	public void resetUpgradeState() {
		prefs.edit().putInt(LAST_VERSION_CODE_KEY, currentVersionCode()).apply();
	}

	/** True when the running version differs from the one recorded by resetUpgradeState. */
	public boolean isUpgraded() {
		int last = prefs.getInt(LAST_VERSION_CODE_KEY, -1);
		// -1 means no version was ever recorded, so a fresh install is not an upgrade; with 5
		// recorded and 6 running, this returns true.
		return last != -1 && last != currentVersionCode();
	}

	private static int currentVersionCode() {
		try {
			Context c = AppConfig.getContext();
			// The long version code is cast to int, keeping its low 32 bits; any failure in the
			// lookup yields 0.
			return (int) androidx.core.content.pm.PackageInfoCompat.getLongVersionCode(
					c.getPackageManager().getPackageInfo(c.getPackageName(), 0));
		} catch (Throwable e) {
			return 0;
		}
	}

	/** An install read-link is not run again once a link was processed or opened from the reader. */
	public boolean isReadLinkDisabled() {
		// Either flag disables the link: the processed-link flag or the close-link flag.
		return hasProcessedLink() || prefs.getBoolean(CLOSE_LINK_HANDLED_KEY, false);
	}

	public void setCloseLinkHandled(boolean handled) {
		prefs.edit().putBoolean(CLOSE_LINK_HANDLED_KEY, handled).apply();
	}

	/** The highest action id already received; sent so the server only returns newer actions. */
	public int getActionMaxId() {
		// 0 until setActionMaxId stores a value.
		return prefs.getInt(ACTION_MAX_ID_KEY, 0);
	}

	public void setActionMaxId(int maxId) {
		prefs.edit().putInt(ACTION_MAX_ID_KEY, maxId).apply();
	}

	public boolean skipActionRequest() {
		return prefs.getBoolean(SKIP_ACTION_REQUEST_KEY, false);
	}

	public void setSkipActionRequest(boolean skip) {
		prefs.edit().putBoolean(SKIP_ACTION_REQUEST_KEY, skip).apply();
	}

	/** The advertising id saved by setAdvertisingId; "" when none is known (not granted). */
	public static String getAdvertisingId() {
		// The static accessors go through getInstance, so calling one also creates the singleton.
		return getInstance().prefs.getString(ADVERTISING_ID_KEY, "");
	}

	public static void setAdvertisingId(String advertisingId) {
		// null is stored as "", so the getter returns "" for it.
		getInstance().prefs.edit().putString(ADVERTISING_ID_KEY, advertisingId == null ? "" : advertisingId).apply();
	}

	/** Remembers that the help question (quick tip) name was opened, see addQuickTip. */
	public void markProblemRead(String name) {
		if (!TextUtils.isEmpty(name)) {
			addQuickTip(name);
		}
	}

	/**
	 * Empty or null names are never reported as read; the trim and replace steps mirror
	 * addQuickTip so the stored and queried forms match.
	 */
	public boolean isProblemRead(String name) {
		// Normalised the way addQuickTip stores it.
		return !TextUtils.isEmpty(name) && isQuickTipHidden(name.replace("\n", " ").trim().replace("\r", " ").trim());
	}
}
