/*
 * Builds a VolumeObserver from the given arguments, as a replaceable object instead of a direct
 * constructor call.
 */
package app.volume;

import android.content.Context;
import android.os.Handler;

public class VolumeObserverFactory {
    public VolumeObserver create(Handler handler, Context context, VolumeCalculator calculator, VolumeListener callback) {
        return new VolumeObserver(handler, context, calculator, callback);
    }
}
