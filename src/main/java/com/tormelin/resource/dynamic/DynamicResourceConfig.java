/*
 * Compile-time constants for the debug flag, package name and build type.
 */
package com.tormelin.resource.dynamic;

public final class DynamicResourceConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.tormelin.resource.dynamic";
    public static final String BUILD_TYPE = "release";
}
