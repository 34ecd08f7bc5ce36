/*
 * Reports the music-stream volume, converted by a VolumeCalculator, to a VolumeListener. register
 * seeds and reports the current value, then watches the system-settings URI tree; each change
 * notification re-reads the volume and reports it only if the converted value differs. unregister
 * stops the notifications.
 */
package app.volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

public final class VolumeObserver extends ContentObserver {
    private final VolumeListener callback;
    private final VolumeCalculator calculator;
    private final Context context;
    private final AudioManager audioManager;
    private float lastVolume;

    public VolumeObserver(Handler handler, Context context, VolumeCalculator calculator, VolumeListener callback) {
        // The handler decides which thread onChange runs on.
        super(handler);
        this.context = context;
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.calculator = calculator;
        this.callback = callback;
    }

    // Stream 3 is the music stream
    private float readVolume() {
        int curVolume = this.audioManager.getStreamVolume(3);
        int maxVolume = this.audioManager.getStreamMaxVolume(3);
        return this.calculator.calculate(curVolume, maxVolume);
    }

    private boolean isChanged(float newVolume) {
        // Exact float comparison, so how finely changes are reported depends on the calculator's
        // output.
        return newVolume != lastVolume;
    }

    private void notifyCallback() {
        callback.onVolumeChanged(lastVolume);
    }

    public void register() {
        // Seeding lastVolume before registering makes the first notification compare against the
        // current value instead of the field's default 0.
        lastVolume = readVolume();
        notifyCallback();
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    public void unregister() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        float currentVolume = readVolume();
        if (isChanged(currentVolume)) {
            lastVolume = currentVolume;
            notifyCallback();
        }
    }
}
