package com.tormelin.reader.common;

import com.tormelin.beandata.basedata.CardData;
import com.tormelin.beandata.basedata.LocalCardData;

/** The store index cards the app can draw (types 1 to 6) and their local form. */
public final class CardHelper {
    private CardHelper() {
    }

    public static boolean isSupported(int type) {
        return type >= 1 && type <= 6;
    }

    /**
     * The card with its type as the view type that draws it. A book-by-book card (5), whose books
     * are split into cards of their own, keeps its title as a title card (4).
     */
    public static LocalCardData toLocalCard(CardData card) {
        LocalCardData local = new LocalCardData();
        local.type = card.Type == 5 ? 4 : card.Type;
        local.data = card;
        return local;
    }
}
