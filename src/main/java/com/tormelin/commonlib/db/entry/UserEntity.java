package com.tormelin.commonlib.db.entry;

import java.util.Date;

/** The signed-in user as stored on the device: the user info as JSON, and the sign-in state. */
public class UserEntity {
    public String userId;
    /** The user info, serialised as JSON. */
    public String userJson;
    /** Day of the last sign-in. */
    public Date signDate;
    public boolean signed;
    public boolean hasRealName;
}
