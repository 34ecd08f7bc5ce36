package com.tormelin.config;

import java.io.Serializable;

import nullness.NonNull2;
import nullness.Nullable2;

/**
 * Serializable config holder. The three object fields may be null. detailStyleType is a primitive,
 * so it reads 0 when never set.
 */
public final class UserConfigInfo implements Serializable {

    @Nullable2
    private ComponentsGuideVo componentsGuideCfg;
    private int detailStyleType;
    @Nullable2
    private PushBookPopupCfgDto pushBookPopupCfg;
    @Nullable2
    private String style;

    @Nullable2
    public final ComponentsGuideVo getComponentsGuideCfg() {
        return this.componentsGuideCfg;
    }

    public final int getDetailStyleType() {
        return this.detailStyleType;
    }

    @Nullable2
    public final PushBookPopupCfgDto getPushBookPopupCfg() {
        return this.pushBookPopupCfg;
    }

    @Nullable2
    public final String getStyle() {
        return this.style;
    }

    public final void setComponentsGuideCfg(@Nullable2 ComponentsGuideVo componentsGuideCfg) {
        this.componentsGuideCfg = componentsGuideCfg;
    }

    public final void setDetailStyleType(int detailStyleType) {
        this.detailStyleType = detailStyleType;
    }

    public final void setPushBookPopupCfg(@Nullable2 PushBookPopupCfgDto pushBookPopupCfg) {
        this.pushBookPopupCfg = pushBookPopupCfg;
    }

    public final void setStyle(@Nullable2 String style) {
        this.style = style;
    }

    @Override
    @NonNull2
    public String toString() {
        // Copies the fields into locals before concatenating. String concatenation prints any null
        // field as "null", so this never throws on unset fields.
        int detailStyleType = this.detailStyleType;
        String style = this.style;
        PushBookPopupCfgDto pushBookPopupCfg = this.pushBookPopupCfg;
        ComponentsGuideVo componentsGuideCfg = this.componentsGuideCfg;
        return "UserConfigInfo(detailStyleType=" + detailStyleType + ", style=" + style + ", pushBookPopupCfg="
                + pushBookPopupCfg + ", componentsGuideCfg=" + componentsGuideCfg + ")";
    }
}
