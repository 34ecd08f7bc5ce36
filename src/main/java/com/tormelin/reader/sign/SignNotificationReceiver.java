/*
 * Turns the daily sign alarm broadcast into a sign-in reminder notification. onReceive checks the
 * flag extra, a logged-in user who has not signed in today, the user's switch and
 * SignPrefs.canNotify. It then moves to a network executor thread. There it loads the 1304
 * response, uses built-in text when no push info comes back, fills a default link, and builds the
 * notification, including its image fetches. Recording the notify time and posting under
 * SignNotificationHelper.NOTIFICATION_ID happen back on the UI thread.
 */
package com.tormelin.reader.sign;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.tormelin.welfare.data.BaseData;
import com.tormelin.beandata.sign.Response_1304;
import com.tormelin.beandata.sign.SignPushInfo;
import com.tormelin.beandata.user.UserInfoData;
import com.tormelin.bookread.lib.util.StringUtil;
import com.tormelin.common.AppConfigHolder;
import com.tormelin.commonlib.NotificationHelper;
import com.tormelin.commonlib.common.ResourceUtil;
import com.tormelin.commonlib.ndaction.NdActionParser;
import com.tormelin.commonlib.storage.StorageUtil;
import com.tormelin.commonlib.user.UserManager;
import com.tormelin.commonlib.utils.DateUtil;
import com.tormelin.commonlib.utils.FormatUtil;
import com.tormelin.commonlib.utils.LogUtils;
import com.tormelin.extend.HttpCacheHelper;
import com.tormelin.frame.ThreadHelper;
import com.tormelin.net.utils.NetExecutor;
import com.tormelin.reader.R;
import com.tormelin.reader.activity.GuideActivity;

import java.util.Calendar;

import imageloader.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class SignNotificationReceiver extends BroadcastReceiver {

    /**
     * Returns null when there is no push info. Template 2 picks the standard layout with a large
     * icon; any other value, such as 0 or 1, picks the custom RemoteViews layout. The small icon,
     * click intent and ticker set here apply to both.
     */
    public Notification buildNotification(Context context, PendingIntent contentIntent, SignPushInfo pushInfo) {
        if (null == pushInfo)
            return null;

        NotificationCompat.Builder builder = NotificationHelper.createBuilder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(contentIntent)
                .setTicker(pushInfo.title);

        return pushInfo.template == 2 ? buildLargeIconNotification(context, builder, pushInfo) : buildCustomNotification(context, builder, pushInfo);
    }

    public Notification buildLargeIconNotification(Context context, NotificationCompat.Builder builder, SignPushInfo pushInfo) {
        builder
                .setContentText(pushInfo.subTitle)
                .setContentTitle(pushInfo.title);

        Bitmap bitmap = null;
        // The image fetch runs on the executor thread that onReceive calls from. With no URL or a
        // null result, the launcher drawable is used instead.
        if (!StringUtil.isEmpty(pushInfo.rightImg)) {
            bitmap = ImageLoader.getInstance().getBitmapSync(context, pushInfo.rightImg);
        }

        if (bitmap == null) {
            Drawable drawable = ResourceUtil.getDrawable(R.drawable.ic_launcher);
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }

        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }

        return builder.build();
    }

    public Notification buildCustomNotification(Context context, NotificationCompat.Builder builder, SignPushInfo pushInfo) {
        String packageName = context.getPackageName();
        RemoteViews rvContainer = new RemoteViews(packageName, R.layout.item_sign_notification);
        rvContainer.setTextViewText(R.id.tvSignTitle, pushInfo.title);

        int titleColor;
        // Catching Throwable covers both a null and a malformed color string; either one falls
        // back to the fixed default.
        try {
            titleColor = Color.parseColor(pushInfo.titleColor);
        } catch (Throwable throwable) {
            titleColor = Color.parseColor("#FF141414");
        }
        // The title color is reused for the tvSign and tvSignDate labels, so all three texts
        // match.
        rvContainer.setTextColor(R.id.tvSignTitle, titleColor);
        rvContainer.setTextColor(R.id.tvSign, titleColor);
        rvContainer.setTextColor(R.id.tvSignDate, titleColor);
        rvContainer.setTextViewText(R.id.tvSignSubTitle, pushInfo.subTitle);

        int subTitleColor;
        try {
            subTitleColor = Color.parseColor(pushInfo.subTitleColor);
        } catch (Throwable throwable) {
            subTitleColor = Color.parseColor("#FF555555");
        }
        rvContainer.setTextColor(R.id.tvSignSubTitle, subTitleColor);

        Bitmap rightImageBitmap = StringUtil.isEmpty(pushInfo.rightImg) ? null : ImageLoader.getInstance().getBitmapSync(context, pushInfo.rightImg);
        // Each image is set only when it loaded; otherwise the layout keeps its own image.
        if (rightImageBitmap != null) {
            rvContainer.setImageViewBitmap(R.id.ivSignImage, rightImageBitmap);
        }

        Bitmap backgroundBitmap = StringUtil.isEmpty(pushInfo.backgroundImg) ? null : ImageLoader.getInstance().getBitmapSync(context, pushInfo.backgroundImg);
        if (backgroundBitmap != null) {
            rvContainer.setImageViewBitmap(R.id.ivSignBackground, backgroundBitmap);
        }

        rvContainer.setTextViewText(R.id.tvSignDate, DateUtil.formatDate(Calendar.getInstance().getTime()));


        return builder
                .setCustomContentView(rvContainer)
                .build();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as FLAG_CANCEL, so only broadcasts carrying FLAG_SCHEDULE
        // continue.
        int flag = intent.getIntExtra(SignNotificationHelper.EXTRA_SIGN_FLAG, SignNotificationHelper.FLAG_CANCEL);
        if (SignNotificationHelper.FLAG_CANCEL == flag) {
            return;
        }

        UserInfoData userInfo = UserManager.getInstance().getUserInfo();
        if (null == userInfo) {//未登录
            return;
        }

        if(userInfo.signIn) {//今天已经签到了
            return;
        }

        //需要用户主动打开签到开关才显示
        if(!SignPrefs.isSignNotifyOpen()) {
            return;
        }

        // canNotify is keyed by user id. It pairs with saveNotifyTime below, which records the
        // time each reminder is posted.
        if(!SignPrefs.canNotify(userInfo.userId)) {
            return;
        }

        NetExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String localUrl = StorageUtil.getFilePath(FormatUtil.format("/temp/%1$s.dat", 1304));
                // The response is loaded with caching turned on, using a temp file path built from
                // the 1304 id.
                BaseData baseData = HttpCacheHelper.Companion.builder().responseClass(Response_1304.class).useCache(true).cachePath(localUrl).load();

                Response_1304 response_1304 = baseData == null ? null : (Response_1304) baseData.get();
                // Only a loaded response that explicitly turns push off stops here. A null
                // response still shows the default reminder.
                if (response_1304 != null && !response_1304.signPushIsOpen)//通知接口关闭了开关,不显示通知
                    return;

                SignPushInfo signPushInfo = response_1304 == null ? null : response_1304.signPushInfo;
                // The fallback uses template 2 and resource strings, so the large-icon layout is
                // used when no push info was returned.
                if (signPushInfo == null) {
                    signPushInfo = new SignPushInfo();
                    signPushInfo.id = 0L;
                    signPushInfo.template = 2;
                    signPushInfo.title = ResourceUtil.getString(R.string.sign_notification_title);
                    signPushInfo.subTitle = ResourceUtil.getString(R.string.sign_notification_message);
                }
                //默认跳转，如果没有其他链接
                if (StringUtil.isEmpty(signPushInfo.link)) {
                    // With no link, the configured default action is used, with a sensorsdata
                    // parameter holding push_type 99 and push_id 0 as JSON.
                    String action = AppConfigHolder.getInstance().getConfig().localPushDefaultAction;
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("push_type", 99);
                        jsonObject.put("push_id", 0);
                    } catch (JSONException e) {
                        LogUtils.logException(e);
                    }

                    signPushInfo.link = NdActionParser.addPara(action, "sensorsdata", jsonObject.toString());
                }

                Intent onclickIntent = new Intent(context, GuideActivity.class);
                // CLEAR_TOP with SINGLE_TOP hands the nd_action link to an existing GuideActivity
                // at the top of the task instead of stacking a new one.
                onclickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                onclickIntent.putExtra("nd_action", signPushInfo.link);

                // Request code 0 with FLAG_UPDATE_CURRENT makes each reminder overwrite the extras
                // of the earlier pending intent, so the latest link is the one used.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, onclickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                Notification notification = buildNotification(context, contentIntent, signPushInfo);
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The notify time is saved before posting, so canNotify sees it even if
                        // notify throws.
                        SignPrefs.saveNotifyTime(userInfo.userId, System.currentTimeMillis());
                        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.cancel(SignNotificationHelper.NOTIFICATION_ID);
                        // This assignment replaces the builder's flags rather than adding to them:
                        // the reminder is dismissed on tap, alerts once and requests lights.
                        notification.flags = (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_SHOW_LIGHTS);
                        try {
                            nm.notify(SignNotificationHelper.NOTIFICATION_ID, notification);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                });
            }
        });
    }
}
