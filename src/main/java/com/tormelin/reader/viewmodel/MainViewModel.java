package com.tormelin.reader.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.tormelin.commonlib.PreferenceHelper;
import com.tormelin.commonlib.common.BaseViewModel;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.commonlib.utils.AppSettings;
import com.tormelin.reader.utils.NotificationUtils;

/**
 * State of the main screen shared with its tabs: unread messages, the red dots of the language
 * and invitation entries (shown until the user opens them once), and the notification
 * permission request (1: as a queued pop the first time, 2: directly, at most once a week).
 */
public class MainViewModel extends BaseViewModel {
    private static final String KEY_LANGUAGE_SEEN = "main_language_red_point_seen";
    private static final String KEY_INVITATION_SEEN = "main_invitation_red_point_seen";
    private static final long PERMISSION_INTERVAL = 7L * 24 * 60 * 60 * 1000;

    private final MutableLiveData<Integer> unreadCount = new MutableLiveData<>();
    private final MutableLiveData<Boolean> languageRedPoint = new MutableLiveData<>();
    private final MutableLiveData<Boolean> invitationRedPoint = new MutableLiveData<>();
    private final MutableLiveData<Integer> permissionEvent = new MutableLiveData<>();

    public MutableLiveData<Integer> getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int count) {
        unreadCount.postValue(count);
    }

    public MutableLiveData<Boolean> getLanguageRedPoint() {
        return languageRedPoint;
    }

    public MutableLiveData<Boolean> getInvitationRedPoint() {
        return invitationRedPoint;
    }

    public MutableLiveData<Integer> getPermissionEvent() {
        return permissionEvent;
    }

    /** The language list entry is offered to this user. */
    public void setLangListShow(boolean show) {
        languageRedPoint.postValue(show && !PreferenceHelper.getInstance().getBoolean(KEY_LANGUAGE_SEEN, false));
    }

    /** The invitation entry is offered to this user. */
    public void setInviteFriendsLink(boolean show) {
        invitationRedPoint.postValue(show && !PreferenceHelper.getInstance().getBoolean(KEY_INVITATION_SEEN, false));
    }

    public void hideLanguageRedPoint() {
        PreferenceHelper.getInstance().putBoolean(KEY_LANGUAGE_SEEN, true);
        languageRedPoint.setValue(false);
    }

    public void hideInvitationRedPoint() {
        PreferenceHelper.getInstance().putBoolean(KEY_INVITATION_SEEN, true);
        invitationRedPoint.setValue(false);
    }

    /** Refreshes the account's balances, e.g. after a purchase. */
    public void refreshSerial() {
        UserManager.getInstance().refreshBalance();
    }

    /** Reloads the account, so that the account listeners hear of a change. */
    public void loadAccountChange() {
        UserManager.getInstance().refreshUserInfo();
    }

    /** The start-up pops are done: asks for the notification permission if it is off. */
    public void onPopDismiss() {
        if (NotificationUtils.isNotificationEnabled()) {
            return;
        }
        long last = AppSettings.getInstance().getNotificationPopTime();
        if (last == 0) {
            permissionEvent.setValue(1);
        } else if (System.currentTimeMillis() - last > PERMISSION_INTERVAL) {
            permissionEvent.setValue(2);
        }
    }
}
