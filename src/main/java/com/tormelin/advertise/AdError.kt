package com.tormelin.advertise

/** The error type of the AdListener callback style. */
typealias AdError = AdvertiseError
