/*
 * Copies each public field, inherited ones included, of src's runtime class onto target by
 * reflection; a field that fails to set is logged and skipped.
 */
package com.tormelin.common;

import com.tormelin.commonlib.utils.LogUtils;

import java.lang.reflect.Field;

public class FieldCopyUtils {
    /**
     * 采用反射的机制将公共字段的值复制到目标对象
     */
    public static <T> void copyFields(T src, T target) {
        Field[] fields = src.getClass().getFields();
        for (Field field : fields) {
            try {
                field.set(target, field.get(src));//赋值
            } catch (Throwable e) {
                LogUtils.printError(e);
            }
        }
    }
}
