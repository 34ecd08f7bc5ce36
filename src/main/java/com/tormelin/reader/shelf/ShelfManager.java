package com.tormelin.reader.shelf;

import com.tormelin.beandata.shelf.ShelfDataWrapper;
import com.tormelin.commonlib.common.ShelfRepository;

import java.util.ArrayList;
import java.util.List;

/** Publishes the shelf list as the shelf shows it (after local changes) to the rest of the app. */
public class ShelfManager {
    private static final ShelfManager instance = new ShelfManager();

    public static ShelfManager getInstance() {
        return instance;
    }

    public void updateShelf(List<ShelfDataWrapper> items) {
        ShelfRepository.shelfData.postValue(items == null ? null : new ArrayList<>(items));
    }
}
