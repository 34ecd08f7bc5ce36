package com.tormelin.common;

/** ActivityStackManager under the name the reader uses. */
public class AppActivityStack extends ActivityStackManager {
}
