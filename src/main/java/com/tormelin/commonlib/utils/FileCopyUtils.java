package com.tormelin.commonlib.utils;

/** FileUtils under the name the chapter download uses. */
public class FileCopyUtils extends FileUtils {
}
