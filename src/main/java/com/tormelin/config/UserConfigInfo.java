/*
 * Groups one user's configuration in a Serializable bean: a nested ComponentsGuideVo, a
 * PushBookPopupCfgDto, an int style type and a free-form style string. Each is held through plain
 * getters and setters with no checks. toString includes the nested objects' own toString output,
 * so printing an instance also prints the guide's six counters.
 */
package com.tormelin.config;

import java.io.Serializable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class UserConfigInfo implements Serializable {

    @Nullable
    private ComponentsGuideVo componentsGuideCfg;
    private int detailStyleType;
    @Nullable
    private PushBookPopupCfgDto pushBookPopupCfg;
    @Nullable
    private String style;

    @Nullable
    public final ComponentsGuideVo getComponentsGuideCfg() {
        return this.componentsGuideCfg;
    }

    public final int getDetailStyleType() {
        return this.detailStyleType;
    }

    @Nullable
    public final PushBookPopupCfgDto getPushBookPopupCfg() {
        return this.pushBookPopupCfg;
    }

    @Nullable
    public final String getStyle() {
        return this.style;
    }

    public final void setComponentsGuideCfg(@Nullable ComponentsGuideVo componentsGuideCfg) {
        this.componentsGuideCfg = componentsGuideCfg;
    }

    public final void setDetailStyleType(int detailStyleType) {
        this.detailStyleType = detailStyleType;
    }

    public final void setPushBookPopupCfg(@Nullable PushBookPopupCfgDto pushBookPopupCfg) {
        this.pushBookPopupCfg = pushBookPopupCfg;
    }

    public final void setStyle(@Nullable String style) {
        this.style = style;
    }

    /**
     * A null child does not throw, because string concatenation writes it as the text null; a new
     * instance prints detailStyleType=0, style=null, pushBookPopupCfg=null,
     * componentsGuideCfg=null.
     */
    @Override
    @NonNull
    public String toString() {
        int detailStyleType = this.detailStyleType;
        String style = this.style;
        PushBookPopupCfgDto pushBookPopupCfg = this.pushBookPopupCfg;
        ComponentsGuideVo componentsGuideCfg = this.componentsGuideCfg;
        return "UserConfigInfo(detailStyleType=" + detailStyleType + ", style=" + style + ", pushBookPopupCfg="
                + pushBookPopupCfg + ", componentsGuideCfg=" + componentsGuideCfg + ")";
    }
}
