package session;

/** One screen's image-loading session, handed out by the image loader. */
public final class SessionHolder {
    private final long startTime = System.currentTimeMillis();

    /** When the session began (ms). */
    public long getStartTime() {
        return startTime;
    }
}
