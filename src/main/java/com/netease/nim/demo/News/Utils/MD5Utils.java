/*
 * Hashes text with MD5 over its UTF-8 bytes through one shared, stateless instance.
 */
package com.netease.nim.demo.News.Utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Lower-case hex MD5 of a text (names of cached files). */
public class MD5Utils {

    private static final MD5Utils INSTANCE = new MD5Utils();

    private MD5Utils() {
    }

    public static MD5Utils getIntence() {
        return INSTANCE;
    }

    public String getMD5Code(String str) {
        try {
            // A null str throws NullPointerException here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 with %02x keeps the leading zero, e.g. byte 0x0a gives "0a",
                // so the 16 digest bytes always give 32 hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
