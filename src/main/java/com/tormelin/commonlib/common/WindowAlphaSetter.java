package com.tormelin.commonlib.common;

/** A host whose window can be dimmed behind a popup; alpha 0 removes the dimming. */
public interface WindowAlphaSetter {
    void setAlpha(int alpha);
}
