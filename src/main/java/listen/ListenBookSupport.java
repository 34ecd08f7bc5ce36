package listen;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import app.config.AppConfig;

/** Whether books can be read aloud on this device. */
public final class ListenBookSupport {
    private ListenBookSupport() {
    }

    /** True when a text-to-speech engine is installed. */
    public static boolean isSupported() {
        Context context = AppConfig.getAppContext();
        return context != null && !context.getPackageManager()
                .queryIntentServices(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), 0).isEmpty();
    }
}
