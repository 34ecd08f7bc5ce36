package config;

/** Whether the app's self-scrolling views scroll on their own. */
public class AutoScrollConfig {
    private static volatile boolean enabled = true;

    public AutoScrollConfig setEnabled(boolean enabled) {
        AutoScrollConfig.enabled = enabled;
        return this;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
