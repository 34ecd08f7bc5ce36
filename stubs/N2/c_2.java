package N2;

/** Replacement for MagicIndicator (JitPack com.github.hackware1993:MagicIndicator, not served): IPagerIndicator under the shrink name of a second build. */
public interface c_2 extends net.lucode.hackware.magicindicator.buildins.commonnavigator.a.c {
}
