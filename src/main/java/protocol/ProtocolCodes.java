package protocol;

import request.RequestCodes;

/** Protocol ids of the shelf and book list requests. */
public final class ProtocolCodes {
    private ProtocolCodes() {
    }

    public static final int BOOKSHELF = RequestCodes.BOOKSHELF;
    public static final int BOOK_LIST = RequestCodes.BOOK_LIST;
    public static final int REMOVE_FROM_SHELF = RequestCodes.REMOVE_FROM_SHELF;
}
