package com.tormelin.frameutil;

import android.text.TextUtils;

/**
 * Text of an amount: the server's formatted text when it sent one, else the number.
 */
public class AmountTextUtil {

    public static String format(int amount, String amountText) {
        return TextUtils.isEmpty(amountText) ? String.valueOf(amount) : amountText;
    }
}
