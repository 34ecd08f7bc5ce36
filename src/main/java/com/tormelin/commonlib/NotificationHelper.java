package com.tormelin.commonlib;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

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

    /** Makes sure the channel of createBuilder exists (API 26+), once CommonLib has the context. */
    public static void ensureReady() {
        Context context = AppContext.context;
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null && manager.getNotificationChannel(context.getPackageName()) == null) {
            manager.createNotificationChannel(new NotificationChannel(context.getPackageName(),
                    context.getPackageName(), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
