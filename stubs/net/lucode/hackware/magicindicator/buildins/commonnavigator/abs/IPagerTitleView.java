package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * Replacement for MagicIndicator (JitPack com.github.hackware1993:MagicIndicator, not served): IPagerTitleView, a tab
 * title. The percent runs from 0 to 1 as the pager moves away from (onLeave) or towards (onEnter)
 * the title.
 */
public interface IPagerTitleView {
    void onDeselected(int index, int totalCount);

    void onSelected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
