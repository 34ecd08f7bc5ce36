package com.tormelin.reader.user;

import com.alibaba.fastjson.JSON;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.commonlib.db.entry.UserEntity;

import java.util.Date;

/** Stores the account in the user table (as JSON) and reads it back. */
public class UserEntityMapper {

    public static UserEntity toUserEntity(UserInfoData userInfo) {
        UserEntity entity = new UserEntity();
        entity.userId = String.valueOf(userInfo.userId);
        entity.userJson = JSON.toJSONString(userInfo);
        entity.signed = userInfo.signIn;
        // The day the signed flag holds for: the user info is today's.
        entity.signDate = new Date();
        entity.hasRealName = userInfo.hasRealName;
        return entity;
    }

    /** The stored account, or null when there is none or it cannot be read. */
    public static UserInfoData toUserInfo(UserEntity entity) {
        if (entity == null || entity.userJson == null) {
            return null;
        }
        try {
            return JSON.parseObject(entity.userJson, UserInfoData.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
