/*
 * Builds and posts a custom-layout push notification from a CustomViewData. pushNotification moves
 * onto an IO coroutine, checks that the app context and the notification permission are present,
 * and then builds two RemoteViews: a collapsed one and an expanded one. Both views are filled by
 * the same helpers, which download images, round them, and hide any view whose text or image is
 * empty. A tap opens GuideActivity with the push fields attached as extras.
 */
package com.tormelin.push

import imageloader.ImageLoader
import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import androidx.annotation.WorkerThread
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.fenberen.push.base.CustomViewData
import com.tormelin.extend.Utils
import com.tormelin.frame.DeviceUtils
import com.tormelin.reader.ApplicationReader
import com.tormelin.reader.activity.GuideActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.math.min

object NotifyCustomContentViewHelper {

    /**
     * Below API 33 there is no runtime permission for posting notifications, so the check passes.
     */
    private fun hasPostNotificationPermission(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true
        }
        return context.checkSelfPermission(
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * In the double style, push_img shows data.image and img shows data.icon. Otherwise pushPic
     * stays empty, so push_img is hidden and img shows data.image. Image loading waits for the
     * download, so this must run off the main thread.
     */
    @WorkerThread
    private fun createCustomRemoteViews(context: Context, data: CustomViewData): RemoteViews {
        val packageName = context.packageName
        val remoteViews = RemoteViews(packageName, R.layout.layout_custom_notify_push)
        val isDoublePic = data.pushStyle == CustomViewData.PushStyle.PUSH_STYLE_DOUBLE.style
        var pushPic = ""
        if (isDoublePic) {
            if (data.image.isNotEmpty()) {
                pushPic = data.image
            }
        }

        val dp4 = DeviceUtils.dpToPx(4f)
        loadImage(context, R.id.push_img, pushPic, remoteViews, dp4, 1)
        val pushUserIcon = if (isDoublePic) {
            data.icon
        } else {
            data.image
        }

        loadImage(context, R.id.img, pushUserIcon, remoteViews, dp4, 1)
        // Padding is chosen from the URL strings, not from whether a bitmap actually loaded.
        applyPadding(pushPic, remoteViews, pushUserIcon)
        // 力荐榜 双图 标签
        bindTagView(data.tag, remoteViews)
        bindTextView(R.id.push_user_name, data.pushTitle, remoteViews)
        bindTextView(R.id.push_content, data.pushText, remoteViews)
        return remoteViews
    }

    /**
     * Puts a 10dp left padding on the linear container when there is a picture and a 10dp right
     * padding when there is an icon; an empty string gives 0 on that side.
     */
    private fun applyPadding(pushPic: String, remoteViews: RemoteViews, pushUserIcon: String) {
        val pic = if (pushPic.isEmpty()) {
            0
        } else {
            DeviceUtils.dpToPx(10f)
        }
        val icon = if (pushUserIcon.isEmpty()){
            0
        }else{
            DeviceUtils.dpToPx(10f)
        }
        remoteViews.setViewPadding(R.id.linear, pic, 0, icon, 0)
    }

    /**
     * Hides the view when the URL is null or empty or no bitmap comes back. pushStyle 2 targets a
     * 72×96dp box and any other value targets 36×48dp. Rounding happens only when cornerRadius >
     * 0, and if scaling throws, the unrounded bitmap is used instead.
     */
    private fun loadImage(
        context: Context,
        resId: Int,
        imgUrl: String?,
        remoteViews: RemoteViews,
        cornerRadius: Int = 0,
        pushStyle: Int = 0
    ) {
        if (imgUrl.isNullOrEmpty()) {
            remoteViews.setViewVisibility(resId, View.GONE)
            return
        }
        val size = if (pushStyle == 2) {
            Pair(DeviceUtils.dpToPx(72f), DeviceUtils.dpToPx(96f))
        } else {
            Pair(DeviceUtils.dpToPx(36f), DeviceUtils.dpToPx(48f))
        }
        var bmp = ImageLoader.getInstance().getBitmapSync(context, imgUrl)
        if (bmp != null) {
            if (cornerRadius > 0) {
                bmp = try {
                    scaleRoundBitmap(size.first, size.second, bmp, cornerRadius)
                } catch (e: Exception) {
                    bmp
                }
            }
            remoteViews.setImageViewBitmap(resId, bmp)
            remoteViews.setViewVisibility(resId, View.VISIBLE)
        } else {
            remoteViews.setViewVisibility(resId, View.GONE)
        }
    }

    /**
     * When there is no tag, the tag view is hidden and the title's padding is set to zero. When a
     * tag is present, the title keeps the padding given by the layout.
     */
    private fun bindTagView(tag: String?, remoteViews: RemoteViews) {
        val bindTag: Boolean = tag.isNullOrEmpty()
        if (bindTag) {
            remoteViews.setViewVisibility(R.id.push_tag, View.GONE)
        } else {
            remoteViews.setViewVisibility(R.id.push_tag, View.VISIBLE)
            remoteViews.setTextViewText(R.id.push_tag, tag)
        }
        if (bindTag) {
            remoteViews.setViewPadding(R.id.push_user_name, 0, 0, 0, 0)
        }
    }

    /**
     * The text is set only when it is non-empty; otherwise the view is marked GONE.
     */
    private fun bindTextView(resId: Int, text: String?, remoteViews: RemoteViews) {
        val isEmpty = text.isNullOrEmpty()
        remoteViews.setViewVisibility(
            resId,
            if (isEmpty) {
                View.GONE
            } else {
                View.VISIBLE
            }
        )
        if (!isEmpty) {
            remoteViews.setTextViewText(
                resId,
                text
            )
        }
    }

    /**
     * The expanded layout shows a single large image at the pushStyle 2 size, plus a button label
     * that is hidden when data.btn is empty.
     */
    @WorkerThread
    private fun createBigRemoteViews(context: Context, data: CustomViewData): RemoteViews {
        val remoteViews = RemoteViews(context.packageName, R.layout.layout_custom_notify_big)
        loadImage(
            context,
            R.id.img,
            data.image,
            remoteViews,
            DeviceUtils.dpToPx(4f),
            2
        )
        // 力荐榜 大图 标签
        bindTagView(data.tag, remoteViews)

        bindTextView(R.id.notify_btn, data.btn, remoteViews)
        bindTextView(R.id.push_user_name, data.pushTitle, remoteViews)
        bindTextView(R.id.push_content, data.pushText, remoteViews)

        return remoteViews
    }

    /**
     * Fits the bitmap inside nw×nh while keeping its aspect ratio, and may enlarge it. Example: a
     * 200×100 bitmap with nw=100 and nh=120 gives scale = min(0.5, 1.2) = 0.5, so the result is
     * 100×50. The corner radius is then capped at half the shorter side, which here is 25.
     */
    @WorkerThread
    private fun scaleRoundBitmap(
        nw: Int, nh: Int, bitmap: Bitmap,
        roundRadius: Int
    ): Bitmap {
        val w = bitmap.width.toFloat()
        val h = bitmap.height.toFloat()
        // 计算缩放比例
        val scale = min(nw / w, nh / h)
        // 计算缩放后图片的实际尺寸
        val scaledW = (w * scale).toInt()
        val scaledH = (h * scale).toInt()
        // 创建一个指定大小的缩放后的图片
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledW, scaledH, true)
        // 创建一个新的Bitmap用于圆角处理
        val output = Bitmap.createBitmap(scaledW, scaledH, Bitmap.Config.ARGB_4444)
        val canvas = Canvas(output)

        val paint = Paint()
        val rect = Rect(0, 0, scaledW, scaledH)
        val rectF = RectF(rect)

        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)

        // 根据图片的实际大小调整圆角的大小
        val actualRadius = min(
            roundRadius.toFloat(),
            (min(scaledW.toDouble(), scaledH.toDouble()) / 2).toFloat()
        )

        // The opaque rounded rectangle serves as a mask. With SRC_IN, the next draw keeps bitmap
        // pixels only where the mask is opaque, so the corners end up transparent.
        canvas.drawRoundRect(rectF, actualRadius, actualRadius, paint)

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(scaledBitmap, rect, rectF, paint)

        // 清除中间变量
        if (scaledBitmap != bitmap && !scaledBitmap.isRecycled) {
            scaledBitmap.recycle()
        }

        return output
    }

    /**
     * This does the same masking as scaleRoundBitmap but at the bitmap's own size, without capping
     * the radius.
     */
    @WorkerThread
    private fun roundCornerBitmap(bitmap: Bitmap, roundPixels: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)
        val canvas = Canvas(output)

        val paint = Paint()
        val rect = Rect(0, 0, width, height)
        val rectF = RectF(rect)

        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)
        canvas.drawRoundRect(rectF, roundPixels.toFloat(), roundPixels.toFloat(), paint)

        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
        canvas.drawBitmap(bitmap, rect, rect, paint)
        return output
    }

    /**
     * Returns true as soon as the work is launched, so the result does not tell whether a
     * notification was posted.
     */
    fun push(customViewData: CustomViewData): Boolean {
        pushNotification(customViewData)
        return true
    }

    /**
     * The package name is used as the notification channel id. The coroutine quits silently when
     * there is no app context or the permission is missing.
     */
    fun pushNotification(customViewData: CustomViewData) {
        Utils.instance.scope().launch(
            SupervisorJob().plus(Dispatchers.IO)
        ) {
            val context = ApplicationReader.appContext ?: return@launch
            val appContext = context.packageName
            if (!hasPostNotificationPermission(context)) {
                return@launch
            }

            val mRemoteViews = createCustomRemoteViews(context, customViewData)
            val bigRemoteViews = createBigRemoteViews(context, customViewData)
            val notification = NotificationCompat.Builder(context, appContext)
                .setSmallIcon(R.mipmap.icon)
                .setCustomContentView(mRemoteViews)
                .setCustomBigContentView(bigRemoteViews)
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build()
            // 跳转
            val activityIntent = Intent(context, GuideActivity::class.java).apply {
                // These extras go to GuideActivity under these keys when the notification is
                // tapped.
                putExtra("nd_action", customViewData.act)
                putExtra("push_title", customViewData.pushTitle)
                putExtra("push_text", customViewData.pushText)
                putExtra("sensorsdata", customViewData.sensorsdata)
            }
            // The same value is used as the PendingIntent request code and as the notification id.
            // Pushes made in different milliseconds therefore normally add new notifications
            // instead of replacing earlier ones.
            val requestCode = System.currentTimeMillis().hashCode()
            notification.contentIntent = PendingIntent.getActivity(
                context,
                requestCode,
                activityIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            // Assigning the flags after build() replaces the flags field. The result is that the
            // notification is removed when tapped and alerts only once.
            notification.flags = Notification.FLAG_AUTO_CANCEL or Notification.FLAG_ONLY_ALERT_ONCE
            val notificationManagerCompat = NotificationManagerCompat.from(context)

            notificationManagerCompat.notify(requestCode, notification)
        }

    }

}
