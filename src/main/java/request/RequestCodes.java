package request;

/** Protocol ids of backend requests that the code names rather than numbers. */
public final class RequestCodes {
    private RequestCodes() {
    }

    public static final int BOOKSHELF = 1002;
    public static final int ADD_BOOK_SHELF = 1003;
    public static final int ADD_TO_BOOKSHELF = ADD_BOOK_SHELF;
    public static final int REMOVE_FROM_SHELF = 1005;
    public static final int BOOK_LIST = 1006;
    public static final int SEARCH = 1008;
    public static final int SEARCH_TIPS = 1009;
    public static final int GUESS_LIKE = 1011;
    public static final int STORE_INDEX = 1012;
    /** The signed-in user's client config (UserConfigInfo). */
    public static final int USER_CONFIG = 1013;
}
