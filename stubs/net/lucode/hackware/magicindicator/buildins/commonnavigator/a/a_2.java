package net.lucode.hackware.magicindicator.buildins.commonnavigator.a;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Replacement for MagicIndicator (JitPack com.github.hackware1993:MagicIndicator, not served): CommonNavigatorAdapter, under the
 * shrunk name a_2. a() is the tab count, a(Context, int) makes a title, a(Context) the indicator,
 * and b(Context, int) is a title's width weight in adjust mode.
 */
public abstract class a_2 {
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int a();

    public abstract d a(Context context, int index);

    public abstract c a(Context context);

    public float b(Context context, int index) {
        return 1f;
    }

    public final void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public final void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public final void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
