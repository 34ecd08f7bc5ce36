package com.tormelin.bookread.text.advertise;

import com.tormelin.advertise.AdvertiseResult;

/** Load callbacks of the reader's ads. */
public interface AdvertiseCallback extends com.tormelin.advertise.AdvertiseCallback<AdvertiseResult> {
}
