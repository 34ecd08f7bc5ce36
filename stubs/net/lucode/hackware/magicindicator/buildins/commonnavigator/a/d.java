package net.lucode.hackware.magicindicator.buildins.commonnavigator.a;

/**
 * Replacement for MagicIndicator (JitPack com.github.hackware1993:MagicIndicator, not served): IPagerTitleView, under the shrunk
 * name d. a is onDeselected, b onSelected, c onLeave and d onEnter; the percent runs from 0 to 1
 * as the pager moves away from (c) or towards (d) the title.
 */
public interface d {
    void a(int index, int totalCount);

    void b(int index, int totalCount);

    void c(int index, int totalCount, float leavePercent, boolean leftToRight);

    void d(int index, int totalCount, float enterPercent, boolean leftToRight);
}
