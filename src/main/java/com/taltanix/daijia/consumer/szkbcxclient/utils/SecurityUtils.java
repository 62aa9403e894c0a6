/*
 * Turns a parameter map into a signature that does not depend on the map's iteration order,
 * because a sorted copy is joined before hashing.
 */
package com.taltanix.daijia.consumer.szkbcxclient.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 接口签名
 */
public class SecurityUtils {

    /*参数按 key 排序拼成 k=v&k=v，取 MD5 十六进制*/
    public static String getToken(Map<String, String> params) {
        StringBuilder joined = new StringBuilder();
        // The TreeMap copy sorts keys in natural String order, so {b=2, a=1} joins as "a=1&b=2"; a
        // null key throws, and a null value is written as "null".
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (joined.length() > 0) {
                joined.append('&');
            }
            joined.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(joined.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking turns each signed byte into 0 to 255, so -1 becomes 255 and then "ff",
                // and the 16-byte digest always gives 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
