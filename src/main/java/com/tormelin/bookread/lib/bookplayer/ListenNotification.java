/*
 * Builds and posts the notification that controls reading aloud. Callers set the title, text and
 * playing state through the setters, then call show or showWithCover, which reads those fields at
 * that moment. Later changes appear only at the next show. Posting again under the same id
 * replaces the notification already shown.
 */
package com.tormelin.bookread.lib.bookplayer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/** The notification shown while a book is read aloud, with play/pause and stop actions. */
public class ListenNotification {

    private static final String CHANNEL = "listen";

    private final Context context;

    private final PendingIntent playOrPause;

    private final PendingIntent cancel;

    private final int id;

    private String title;

    private String contentText;

    /**
     * Decides both whether the notification is ongoing and whether the first action offers pause
     * or play.
     */
    private boolean playing;

    public ListenNotification(Context context, PendingIntent playOrPause, PendingIntent cancel, PendingIntent contentIntent, int id) {
        this.context = context;
        this.playOrPause = playOrPause;
        this.cancel = cancel;
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContentText(String text) {
        this.contentText = text;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void show(PendingIntent contentIntent) {
        showWithCover(contentIntent, null);
    }

    public void showWithCover(PendingIntent contentIntent, Bitmap cover) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later need a channel before posting. Creating a channel that already
            // exists leaves it unchanged, so doing this on every show only costs a call. Low
            // importance posts it without sound.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW));
        }
        // While playing, the notification is ongoing and cannot be swiped away; once paused, the
        // user can dismiss it.
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(title)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setOngoing(playing)
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        playing ? "Pause" : "Play", playOrPause)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Stop", cancel);
        if (cover != null) {
            b.setLargeIcon(cover);
        }
        // The id given to the constructor is the key, so each show overwrites the previous
        // notification.
        nm.notify(id, b.build());
    }
}
