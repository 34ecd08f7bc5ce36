package com.tencent.matrix.util;

import android.os.Environment;
import android.os.StatFs;

/** Stand-in for Tencent Matrix (com.tencent.matrix:matrix-android-lib / matrix-trace-canary, the customised build the app used; not served): storage figures. */
public final class FileUtil {
    private FileUtil() {
    }

    /** Appends the free and total bytes of internal storage as "sdFree=..|sdTotal=..|". */
    public static void getInternalSdSize(StringBuilder sb) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        sb.append("sdFree=").append(stat.getAvailableBytes()).append('|');
        sb.append("sdTotal=").append(stat.getTotalBytes()).append('|');
    }
}
