package com.tormelin.commonlib;

import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * Notifications go to the channel named after the package, which the application creates.
 */
public class NotificationHelper {

    public static NotificationCompat.Builder createBuilder(Context context) {
        return new NotificationCompat.Builder(context, context.getPackageName())
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true);
    }
}
