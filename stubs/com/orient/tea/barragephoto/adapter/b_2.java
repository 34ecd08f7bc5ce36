package com.orient.tea.barragephoto.adapter;

import android.view.View;

import barrage.DataSource;

/** Replacement for Muti-Barrage (com.orient.tea.barragephoto by mCyp, jcenter/JitPack, not served): holds b_3, the view holder under the shrink names of a second build. */
public final class b_2 {
    private b_2() {
    }

    public abstract static class b_3<T extends DataSource> extends BarrageAdapter.BarrageViewHolder<T> {
        public b_3(View itemView) {
            super(itemView);
        }
    }
}
