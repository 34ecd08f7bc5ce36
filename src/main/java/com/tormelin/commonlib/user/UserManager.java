package com.tormelin.commonlib.user;

import android.os.Handler;
import android.os.Looper;

import com.tormelin.beandata.user.UserInfoData;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the signed-in user. Listeners hear when another account takes over (or the user is
 * cleared) and when the same account's info changes; they are called on the main thread.
 * Reloading from the server is done by the refresher that the user screen registers.
 */
public class UserManager {

    public interface AccountListener {
        void onAccountChanged(UserInfoData userInfoData);

        void onUserInfoUpdated(UserInfoData userInfoData);

        void onLanguageChange();
    }

    private static final UserManager INSTANCE = new UserManager();
    private final CopyOnWriteArrayList<AccountListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile UserInfoData user;
    private volatile Runnable refresher;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public UserInfoData getUser() {
        return user;
    }

    public UserInfoData getUserInfo() {
        return user;
    }

    public UserInfoData getCurrentUser() {
        return user;
    }

    /**
     * Makes userInfo the signed-in user and tells the listeners and UserLiveData. A user that
     * UserLiveData already holds is not posted again: its observers are the callers.
     */
    public void setUser(final UserInfoData userInfo) {
        UserInfoData old = user;
        user = userInfo;
        if (UserLiveData.getInstance().getValue() != userInfo) {
            UserLiveData.getInstance().postValue(userInfo);
        }
        final boolean accountChanged = old == null || userInfo == null || old.userId != userInfo.userId;
        main.post(new Runnable() {
            @Override
            public void run() {
                for (AccountListener listener : listeners) {
                    if (accountChanged) {
                        listener.onAccountChanged(userInfo);
                    } else {
                        listener.onUserInfoUpdated(userInfo);
                    }
                }
            }
        });
    }

    public void updateUser(UserInfoData userInfo) {
        setUser(userInfo);
    }

    public void saveUserInfo(UserInfoData userInfo) {
        setUser(userInfo);
    }

    /** Signs the user out locally. */
    public void clear() {
        setUser(null);
    }

    public void clearUser() {
        setUser(null);
    }

    public void addListener(AccountListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(AccountListener listener) {
        listeners.remove(listener);
    }

    /** Registers what reloads the user from the server. */
    public void setRefresher(Runnable refresher) {
        this.refresher = refresher;
    }

    /** Reloads the user (and with it the balance) from the server, when a refresher is set. */
    public void refreshUserInfo() {
        Runnable r = refresher;
        if (r != null) {
            main.post(r);
        }
    }

    public void refreshBalance() {
        refreshUserInfo();
    }
}
