/*
 * Lists fonts, each with a name and a download address.
 */
package com.tormelin.content.response;

import java.util.ArrayList;

public class GetFontInfoResponse {
    public ArrayList<FontInfo> fonts;

    public static class FontInfo {
        public String fontName;
        public String downloadUrl;
    }
}
