package com.tormelin.extend

/** An HttpCallback: onPulled gets the parsed answer, onError the code and cause of a failure. */
abstract class PullCallback<T> : HttpCallback<T>()
