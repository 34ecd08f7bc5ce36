/*
 * Compile-time build flags: debug off, release build type, and the package name.
 */
package com.tormelin.analytics;

public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.tormelin.analytics";
    public static final String BUILD_TYPE = "release";
}
