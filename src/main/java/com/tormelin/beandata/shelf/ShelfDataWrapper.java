package com.tormelin.beandata.shelf;

import com.tormelin.advertise.AdvertiseViewResult;
import java.util.List;

/**
 * One cell of the bookshelf list: a book, the add button or an ad.
 */
public class ShelfDataWrapper {
    public int clientType;
    public BookShelfData bookShelfData;
    public List<RecomsData> Recoms;
    public AdvertiseViewResult advertiseViewResult;
    public boolean lastShowAd;
}
