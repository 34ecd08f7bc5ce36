package com.anythink.nativead.api;

/** Stand-in for the TopOn/AnyThink ads SDK (not served): which views of a native ad layout take clicks. */
public class ATNativePrepareInfo {
}
