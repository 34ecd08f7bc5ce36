package netprotocol;

import request.RequestCodes;

/** Protocol id of the add-to-shelf request. */
public final class ProtocolCode {
    private ProtocolCode() {
    }

    public static final int ADD_SHELF = RequestCodes.ADD_BOOK_SHELF;
}
