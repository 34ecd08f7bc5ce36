/*
 * Defines the string ids of payment sources and a few other tracked elements, and a static table
 * from each id to the name shown in the reports. Element and its subclass Source expose the one id
 * under five field names, so code reading any of them gets the same string. The table is filled
 * once, when the class is loaded.
 */
package com.tormelin.analytics;

import java.util.HashMap;
import java.util.Map;

/** The element ids of the app's sources of recharges, ads and operation positions. */
public class AnalyticsSource {

    /** One element; every field holds its id. */
    public static class Element {
        public final String id;
        public final String value;
        public final String path;
        public final String code;
        public final String elementId;

        /**
         * All five fields get the same string: new Element("splash").path is "splash".
         */
        public Element(String id) {
            this.id = id;
            this.value = id;
            this.path = id;
            this.code = id;
            this.elementId = id;
        }
    }

    /** A page that starts payments. */
    public static class Source extends Element {
        /**
         * Adds no fields or behavior to Element.
         */
        public Source(String id) {
            super(id);
        }
    }

    /**
     * Each constant's id is also a key of elementNames.
     */
    public static final Source RECHARGE = new Source("recharge");
    public static final Source RECHARGE_POP = new Source("recharge_pop");
    public static final Source RETURN_PUSH_RECHARGE = new Source("return_push_recharge");
    public static final Source READER_PAY = new Source("reader_pay");
    public static final Source READ_PAY = new Source("read_pay");
    public static final Source CHAPTER_END = new Source("chapter_end");
    public static final Source COIN_BUNDLE = new Source("coin_bundle");
    public static final Source DAILY_COIN_BUNDLE = new Source("daily_coin_bundle");
    public static final Source BANNER = new Source("banner");
    public static final Source ITEM = new Source("item");
    public static final Source SPLASH = new Source("splash");
    public static final Source WATCH_AD_UNLOCK = new Source("watch_ad_unlock");

    /**
     * Holds a plain string id rather than an Element, as do Reader and RewardPopup.
     */
    public static class ReadPage {
        public static final String POSITION = "read_page_position";
    }

    public static class Reader {
        public static final String chapterEndBook = "chapter_end_book";
    }

    public static class RewardPopup {
        public static final String ELEMENT_ID = "reward_popup";
    }

    /** Element id to the name shown in the reports. */
    public static final Map<String, String> elementNames = new HashMap<>();

    static {
        // Keys are the constants' ids, so elementNames.get(SPLASH.id) gives "Splash", and an id
        // not listed here gives null. The map is a plain HashMap, so a later put for the same id
        // would replace the name.
        elementNames.put(RECHARGE.id, "Recharge");
        elementNames.put(RECHARGE_POP.id, "Recharge popup");
        elementNames.put(RETURN_PUSH_RECHARGE.id, "Return push recharge");
        elementNames.put(READER_PAY.id, "Reader pay");
        elementNames.put(READ_PAY.id, "Read pay");
        elementNames.put(CHAPTER_END.id, "Chapter end");
        elementNames.put(COIN_BUNDLE.id, "Coin bundle");
        elementNames.put(DAILY_COIN_BUNDLE.id, "Daily coin bundle");
        elementNames.put(BANNER.id, "Banner");
        elementNames.put(ITEM.id, "Item");
        elementNames.put(SPLASH.id, "Splash");
        elementNames.put(WATCH_AD_UNLOCK.id, "Watch ad unlock");
        // The last three keys come from the plain string constants of the nested classes, e.g.
        // "read_page_position" maps to "Read page position".
        elementNames.put(ReadPage.POSITION, "Read page position");
        elementNames.put(Reader.chapterEndBook, "Chapter end book");
        elementNames.put(RewardPopup.ELEMENT_ID, "Reward popup");
    }
}
