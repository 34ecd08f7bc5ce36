package com.tormelin.bookread.text.readfile;

import com.tormelin.bookread.text.HalfScreenBuyHelper;

/**
 * A half-screen pay action from a pay panel: what to do (type, action), whether the user already
 * confirmed it, and for a buy, what to buy and where the offer came from.
 */
public class ChapterData {

    /** Kind of panel action; the reader switches on it. */
    public int type;

    /** The action inside that kind (1 buys). */
    public int action;

    /** The user already confirmed, so no dialog is shown. */
    public boolean confirmed;

    /** Runs even when the same action is pending. */
    public boolean force;

    /** ndaction URL to run instead of a buy, when set. */
    public String actionUrl;

    public HalfScreenBuyHelper.BuyInfo buyInfo;

    public String buyFrom;

    public String extraData;

    /** The chapter is already paid for. */
    public boolean paid;

    /** Mark the chapter as bought once the action succeeds. */
    public boolean markBought;
}
