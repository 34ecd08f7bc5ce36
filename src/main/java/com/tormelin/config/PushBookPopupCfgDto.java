package com.tormelin.config;

import java.io.Serializable;

/** Settings of the book recommendation popup, part of UserConfigInfo; the app reads none of them yet. */
public class PushBookPopupCfgDto implements Serializable {
}
