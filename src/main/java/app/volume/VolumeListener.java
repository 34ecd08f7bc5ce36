/*
 * Declares the callback that is given a new volume value.
 */
package app.volume;

public interface VolumeListener {
    void onVolumeChanged(float volume);
}
