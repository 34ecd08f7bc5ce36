package com.opensource.svgaplayer;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Replacement for SVGAPlayer-Android (JitPack com.github.yyued:SVGAPlayer-Android, not served): cache keys, the MD5 hex of the source URL. */
public final class SVGACache {
    public static final SVGACache INSTANCE = new SVGACache();

    private SVGACache() {
    }

    public String buildCacheKey(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(str.hashCode());
        }
    }
}
