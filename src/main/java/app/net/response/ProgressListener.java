package app.net.response;

/**
 * Timing of a request, in ms as measured by the network layer: onRequestProgress is told the time
 * of every answer, onResponseProgress that of a successful one. Listeners may take the two values
 * under the names that read best for them; each pair below is told the same values.
 */
public interface ProgressListener {

    default void onRequestProgress(long time) {
        onStart(time);
        onRequestStart(time);
        onContentLength(time);
        onTotalBytes(time);
    }

    default void onResponseProgress(long time) {
        onProgress(time);
        onRequestEnd(time);
        onEnd(time);
        onBytesRead(time);
        onComplete(time);
    }

    default void onStart(long time) {
    }

    default void onRequestStart(long time) {
    }

    default void onContentLength(long time) {
    }

    default void onTotalBytes(long time) {
    }

    default void onProgress(long time) {
    }

    default void onRequestEnd(long time) {
    }

    default void onEnd(long time) {
    }

    default void onBytesRead(long time) {
    }

    default void onComplete(long time) {
    }
}
