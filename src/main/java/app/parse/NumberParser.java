package app.parse;

import android.text.TextUtils;

import java.math.BigInteger;
import java.util.Random;
import java.util.regex.Pattern;

public class NumberParser {

    /**
     * Used with matches(), so the whole string must be ASCII digits: "123" passes, while "-5",
     * "1.5" and " 7" fail, and null or empty fails before the pattern runs.
     */
    public static Pattern NUMBER_PATTERN = Pattern.compile("[0-9]+");

    public static boolean isNumeric(String str) {
        return TextUtils.isEmpty(str) ? false : NUMBER_PATTERN.matcher(str).matches();
    }

    public static double parseDouble(String strDou) {
        return parseDouble(strDou, 0.0d);
    }

    public static double parseDouble(String strDou, double defValue) {
        // Starting at the default means null, empty or unparsable text all return it, e.g.
        // parseDouble("abc", 1.5) gives 1.5.
        double result = defValue;
        if (!TextUtils.isEmpty(strDou)) {
            try {
                result = Double.parseDouble(strDou);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return result;
    }

    public static float parseFloat(String strFloat) {
        return parseFloat(strFloat, 0.0f);
    }

    public static float parseFloat(String strFloat, float defValue) {
        float result = defValue;
        if (!TextUtils.isEmpty(strFloat)) {
            try {
                result = Float.parseFloat(strFloat);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return result;
    }

    /**
     * Only Long, Integer and String inputs are converted, with strings going through parseFloat
     * with default 0; null and any other type yield 0.
     */
    public static float toFloat(Object strFloat) {
        if (strFloat == null) {
            return 0.0f;
        } else if (strFloat instanceof Long) {
            return ((Long) strFloat).longValue();
        } else if (strFloat instanceof Integer) {
            return ((Integer) strFloat).intValue();
        } else if (strFloat instanceof String) {
            return parseFloat((String) strFloat);
        }
        return 0.0f;
    }

    public static double toDouble(Object strFloat) {
        // A Double passes through unchanged; anything else goes through toFloat, so a String is
        // parsed at float precision before being widened.
        return strFloat == null ? 0.0d : strFloat instanceof Double ? ((Double) strFloat).doubleValue() : toFloat(strFloat);
    }

    public static int parseHexInt(String strInt) {
        return parseHexInt(strInt, 0);
    }

    public static int parseHexInt(String strInt, int defValue) {
        return parseRadix(strInt, Integer.valueOf(defValue), 16).intValue();
    }

    public static long parseHexLong(String strLong) {
        return parseHexLong(strLong, 0L);
    }

    public static long parseHexLong(String strLong, long defValue) {
        return parseRadix(strLong, Long.valueOf(defValue), 16).longValue();
    }

    public static short parseHexShort(String strShort) {
        return parseHexShort(strShort, (short) 0);
    }

    public static short parseHexShort(String strShort, short defValue) {
        // shortValue keeps only the low 16 bits, so "0x1FFFF" (131071) returns -1 rather than the
        // default.
        return parseRadix(strShort, Short.valueOf(defValue), 16).shortValue();
    }

    public static int parseInt(String strInt) {
        return parseInt(strInt, 0);
    }

    public static int parseInt(String strInt, int defValue) {
        int result = defValue;
        if (!TextUtils.isEmpty(strInt)) {
            try {
                // Integer.parseInt rejects decimals and out-of-range text, so "12.5" or
                // "3000000000" return defValue.
                result = Integer.parseInt(strInt);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return result;
    }

    public static long parseLong(String strLong, long defValue) {
        long result = defValue;
        if (!TextUtils.isEmpty(strLong)) {
            try {
                result = Long.parseLong(strLong);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return result;
    }

    // Parses num in the given radix, stripping a hex or octal prefix; falls back to def on failure
    private static Number parseRadix(String num, Number def, int radix) {
        // A null default could not be returned, so it is rejected up front; every public caller
        // boxes a primitive default, so this does not trigger from them.
        if (def == null) {
            throw new NumberFormatException();
        }
        // Only radices 3 to 35 are parsed; the callers use 16 and 8. A null string returns the
        // default here, while an empty one fails in BigInteger below and also returns it.
        if (radix <= 2 || radix >= 36 || num == null) {
            return def;
        }
        try {
            // Hex drops one 0x or 0X prefix and octal drops one leading zero, e.g. "017" becomes
            // "17", which is 15 in base 8.
            if (radix == 16 && (num.startsWith("0x") || num.startsWith("0X"))) {
                num = num.substring(2);
            } else if (radix == 8 && num.startsWith("0")) {
                num = num.substring(1);
            }
            // BigInteger takes any length, so overflow is not an error here; the narrowing done by
            // the caller decides what survives.
            return new BigInteger(num, radix);
        } catch (Exception e) {
            e.getMessage();
            return def;
        }
    }

    public static int parseOctInt(String strInt) {
        return parseOctInt(strInt, 0);
    }

    public static int parseOctInt(String strInt, int defValue) {
        return parseRadix(strInt, Integer.valueOf(defValue), 8).intValue();
    }

    public static long parseOctLong(String strLong) {
        return parseOctLong(strLong, 0L);
    }

    public static long parseOctLong(String strLong, long defValue) {
        return parseRadix(strLong, Long.valueOf(defValue), 8).longValue();
    }

    public static short parseOctShort(String strShort) {
        return parseOctShort(strShort, (short) 0);
    }

    public static short parseOctShort(String strShort, short defValue) {
        return parseRadix(strShort, Short.valueOf(defValue), 8).shortValue();
    }

    public static int randomInt(int from, int to) {
        // Both ends are inclusive: from 3 and to 5 give nextInt(3), which is 0 to 2, plus 3, so 3
        // to 5. to must be at least from, otherwise the bound is not positive and nextInt throws.
        return new Random().nextInt((to - from) + 1) + from;
    }
}
