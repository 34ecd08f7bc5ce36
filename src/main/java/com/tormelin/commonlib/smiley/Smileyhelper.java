/*
 * Replaces each [e:HEX] code (2 to 6 hex digits) in a text with the character of that code point,
 * through one shared instance; a null text gives "".
 */
package com.tormelin.commonlib.smiley;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the smiley codes of user texts ("[e:1F600]", a hex code point) into the emoji characters.
 */
public class Smileyhelper {
    private static final Smileyhelper INSTANCE = new Smileyhelper();
    private static final Pattern CODE = Pattern.compile("\\[e:([0-9A-Fa-f]{2,6})\\]");

    public static Smileyhelper getInstance() {
        return INSTANCE;
    }

    public CharSequence parseSmiley(CharSequence text) {
        if (text == null) {
            return "";
        }
        Matcher m = CODE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int cp = Integer.parseInt(m.group(1), 16);
            // Values beyond the Unicode range keep the original code text. For example, 1F600
            // becomes a two-char surrogate pair.
            String rep = Character.isValidCodePoint(cp) ? new String(Character.toChars(cp)) : m.group(0);
            // quoteReplacement stops a $ or \ in the replacement from being read as a group
            // reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
