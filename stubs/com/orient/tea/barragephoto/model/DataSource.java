package com.orient.tea.barragephoto.model;

/** Replacement for Muti-Barrage (com.orient.tea.barragephoto by mCyp, jcenter/JitPack, not served): a barrage item; its type picks the layout. */
public interface DataSource {
    int getType();
}
