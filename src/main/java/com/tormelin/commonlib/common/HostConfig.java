package com.tormelin.commonlib.common;

/** The server hosts in use: the main one and the one tried when it fails. */
public class HostConfig {
    public static String mainHost = "";
    public static String backupHost = "";
}
