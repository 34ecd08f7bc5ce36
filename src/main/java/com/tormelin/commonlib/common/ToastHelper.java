package com.tormelin.commonlib.common;

/** ToastUtil under the name some screens use. */
public class ToastHelper extends ToastUtil {
}
