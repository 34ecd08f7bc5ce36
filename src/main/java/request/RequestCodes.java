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
    /** The signed-in user's account (UserInfoData). */
    public static final int USER_INFO = 1001;
    /** Profile edit: fields as parameters, the avatar as multipart body. */
    public static final int PROFILE_UPDATE = 604;
    /** Daily sign-in (Response_6001). */
    public static final int SIGN_IN = 6001;
    /** The sign-in week (Response_6002). */
    public static final int SIGN_DETAIL = 6002;
    /** A book's detail page (BookModule). */
    public static final int BOOK_DETAIL = 1016;
    /** Another set of books like the one shown (SimilarData). */
    public static final int BOOK_SIMILAR = 1017;
    /** Like or unlike a comment. */
    public static final int COMMENT_SUPPORT = 2010;
    /** Delete one's own comment. */
    public static final int COMMENT_DELETE = 2011;
    /** Take a free VIP task book. */
    public static final int VIP_RECEIVE_BOOK = 33003;
    /** Claim a points task reward. */
    public static final int CREDIT_TASK_REWARD = 3504;
    /** Report a rewarded ad watched for points (CREDIT_AD_WATCHED) or for a points task. */
    public static final int CREDIT_AD_WATCHED = 3511;
    public static final int CREDIT_TASK_AD_WATCHED = 3509;
    /** The user's delivery address for points prizes (AddressInfo). */
    public static final int CREDIT_ADDRESS = 3510;
    /** A book's comments (CommentData list); posting one; a comment's replies; replying. */
    public static final int BOOK_COMMENTS = 2012;
    public static final int COMMENT_POST = 2013;
    public static final int COMMENT_REPLIES = 2014;
    public static final int COMMENT_REPLY = 2015;
    /** A book's fans by reward (FansRankResponse list). */
    public static final int FANS_RANK = 40011;
    /** The points shop items the user exchanged (JiFenShopItem list). */
    public static final int GOODS_EXCHANGE_LOG = 3513;
    /** Saves the delivery address for points prizes. */
    public static final int CREDIT_ADDRESS_SAVE = 3514;
}
