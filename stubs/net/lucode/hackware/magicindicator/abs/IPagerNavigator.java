package net.lucode.hackware.magicindicator.abs;

/** Replacement for MagicIndicator (JitPack com.github.hackware1993:MagicIndicator, not served): what a MagicIndicator hosts. */
public interface IPagerNavigator {
    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void notifyDataSetChanged();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
