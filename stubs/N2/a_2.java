package N2;

import android.content.Context;

/**
 * Replacement for MagicIndicator (JitPack com.github.hackware1993:MagicIndicator, not served): CommonNavigatorAdapter under the
 * shrink names of a second build: b(Context) makes the indicator and c(Context, int) a title.
 */
public abstract class a_2 extends net.lucode.hackware.magicindicator.buildins.commonnavigator.a.a_2 {
    public abstract c_2 b(Context context);

    public abstract d c(Context context, int index);

    @Override
    public final net.lucode.hackware.magicindicator.buildins.commonnavigator.a.c a(Context context) {
        return b(context);
    }

    @Override
    public final net.lucode.hackware.magicindicator.buildins.commonnavigator.a.d a(Context context, int index) {
        return c(context, index);
    }
}
