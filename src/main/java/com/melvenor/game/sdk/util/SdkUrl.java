/*
 * Builds request addresses by prefixing paths with HOST, and builds signed query strings:
 * genParamsStr sorts the parameters by name, signs the raw text and returns the URL-encoded form
 * with the signature appended.
 */
package com.melvenor.game.sdk.util;

import com.melvenor.game.common.code.impl.MD5Encode;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * SDK 服务器地址。HOST 取系统属性 sdk.host（测试和示例直接把 HOST 指向 127.0.0.1 上的替身服务器）。
 */
public class SdkUrl {

    public static boolean DEBUG;

    public static String HOST = System.getProperty("sdk.host", "https://sdkpayapi.example");

    public static String getNewUserUrl(String path) {
        // No separator is added, so path must start with a slash, e.g. "/login" gives HOST
        // followed by /login.
        return HOST + path;
    }

    /**
     * 参数按名排序拼成 k1=v1&k2=v2，sign = md5(拼串 + key)（小写十六进制）；
     * 返回 URL 编码后的查询串并在末尾加上 &sign=...
     */
    public static String genParamsStr(Map<String, String> params, String key) {
        StringBuilder signSrc = new StringBuilder();
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
                // A null value is signed and sent as an empty string.
                String value = entry.getValue() == null ? "" : entry.getValue();
                if (signSrc.length() > 0) {
                    signSrc.append('&');
                    query.append('&');
                }
                signSrc.append(entry.getKey()).append('=').append(value);
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
            signSrc.append(key);
            // Example: params {b=2, a=1} with key k give signSrc "a=1&b=2k" and the result
            // "a=1&b=2&sign=" plus the md5 of that text; empty params give only "sign=" plus
            // md5("k").
            if (query.length() > 0) {
                query.append('&');
            }
            query.append("sign=").append(MD5Encode.md5(signSrc.toString()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return query.toString();
    }
}
