package com.tormelin.commonlib.common;

/** ToastUtil under the name some screens use. */
public class ToastUtils extends ToastUtil {
}
