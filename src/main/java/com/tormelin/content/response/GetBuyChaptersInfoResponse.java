/*
 * Holds two lists: plain chapter ids in items, and in adItems ids with their unlock details.
 */
package com.tormelin.content.response;

import java.util.ArrayList;

public class GetBuyChaptersInfoResponse {
    public ArrayList<Long> items;
    public ArrayList<BuyChapterFromAd> adItems;

    public static class BuyChapterFromAd {
        public long chapterId;
        public boolean bInvalid;
        public int unlockType;
        public int unlockExpireDays;
    }
}
