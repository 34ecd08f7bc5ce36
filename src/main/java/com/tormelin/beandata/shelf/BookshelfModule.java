/*
 * The shelf reply: shelved books, top books, a language-list flag and shelf ad settings.
 */
package com.tormelin.beandata.shelf;

import java.util.ArrayList;

public class BookshelfModule {
    public ArrayList<BookShelfData> BookSelves;
    public ArrayList<BookShelfData> Tops;
    public boolean langListIsShow;
    public ShelfAdInfo shelfAdInfo;
}
