/*
 * Builds the signed-in user's TalkEntry from UserInfoData once, in the constructor, and hands it
 * with the other side's entry to every MessageViewModel it creates.
 */
package com.tormelin.reader.viewmodel.factory;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.db.entry.TalkEntry;
import com.tormelin.reader.viewmodel.MessageViewModel;

import chat.ChatConstants;

/**
 * Makes the MessageViewModel of a chat between the signed-in user and the other side: the talk
 * the screen was opened for, or customer service when there is none.
 */
public class MessageViewModelFactory implements ViewModelProvider.Factory {
    private final UserInfoData userInfo;
    private final TalkEntry user;
    private final TalkEntry other;

    /**
     * userInfo must not be null, since its fields are read straight away.
     */
    public MessageViewModelFactory(UserInfoData userInfo, TalkEntry other) {
        this.userInfo = userInfo;
        user = new TalkEntry();
        user.uid = String.valueOf(userInfo.userId);
        user.nickName = userInfo.nickName;
        user.headUrl = userInfo.userHeadImg;
        user.headFrameUrl = userInfo.headFrameUrl;
        user.isVip = userInfo.isVip;
        if (other == null) {
            // Only uid is set for the customer-service side; its name and avatar stay unset.
            other = new TalkEntry();
            other.uid = ChatConstants.SERVICE_UID;
        }
        this.other = other;
    }

    public TalkEntry getUser() {
        return user;
    }

    public UserInfoData getUserInfo() {
        return userInfo;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not checked: the result is always a new MessageViewModel, cast to T.
        return (T) new MessageViewModel(user, other);
    }
}
