package app.volume;

/** Turns a stream volume and its maximum into the value reported to listeners. */
public interface VolumeCalculator {
    float calculate(int volume, int maxVolume);
}
