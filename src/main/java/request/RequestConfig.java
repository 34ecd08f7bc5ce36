package request;

/** Protocol ids of the shelf requests. */
public final class RequestConfig {
    private RequestConfig() {
    }

    public static final int BOOKSHELF = RequestCodes.BOOKSHELF;
}
