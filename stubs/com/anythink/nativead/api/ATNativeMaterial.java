package com.anythink.nativead.api;

/** Stand-in for the TopOn/AnyThink ads SDK (not served): a native ad's assets. */
public interface ATNativeMaterial {
}
