package N2;

/** Replacement for MagicIndicator (JitPack com.github.hackware1993:MagicIndicator, not served): IPagerTitleView under the shrink name of a second build. */
public interface d extends net.lucode.hackware.magicindicator.buildins.commonnavigator.a.d {
}
