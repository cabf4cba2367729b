/*
 * authEncode and MD5Decode share SALT_LENGTH, CHECK_LENGTH, checkOf and xor, so these must stay in
 * step for decoding to work. For "abc" the 19 data bytes become 28 Base64 characters, and with the
 * salt the result is 32 characters long.
 */
package com.melvenor.game.common.code.impl;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * 带密钥的可逆 authcode 编码（与 MD5Decode 配对）：
 * 输出 = 4 位随机盐 + Base64( (校验串16位 + 明文UTF-8) XOR 密钥流 )，
 * 密钥流由 MD5(密钥, 盐, 块序号) 逐块生成；校验串 = MD5(明文 + 密钥后半)前16位，密钥不对时解码得到 ""。
 */
public class MD5Encode {

    static final int SALT_LENGTH = 4;
    static final int CHECK_LENGTH = 16;

    private static final SecureRandom RANDOM = new SecureRandom();

    public String authEncode(String text, String key) {
        // The salt is the first 4 lowercase hex characters of the MD5 of a random number, so the
        // same text encodes differently on each call.
        String salt = md5(Long.toHexString(RANDOM.nextLong())).substring(0, SALT_LENGTH);
        byte[] plain = utf8(text);
        // The check is 16 hex characters, and so 16 ASCII bytes, matching CHECK_LENGTH.
        byte[] check = utf8(checkOf(plain, key));
        byte[] data = new byte[CHECK_LENGTH + plain.length];
        System.arraycopy(check, 0, data, 0, CHECK_LENGTH);
        System.arraycopy(plain, 0, data, CHECK_LENGTH, plain.length);
        return salt + Base64.encodeToString(xor(data, key, salt), Base64.NO_WRAP);
    }

    /** 明文的校验串：MD5(明文 + 密钥摘要后半) 的前16位 */
    static String checkOf(byte[] plain, String key) {
        String keyTail = md5(key).substring(16);
        byte[] tail = utf8(keyTail);
        byte[] all = new byte[plain.length + tail.length];
        System.arraycopy(plain, 0, all, 0, plain.length);
        System.arraycopy(tail, 0, all, plain.length, tail.length);
        return md5(all).substring(0, CHECK_LENGTH);
    }

    /** 与密钥流逐字节异或；密钥流第 i 块 = MD5(MD5(密钥前半) + 盐 + i) 的16字节 */
    static byte[] xor(byte[] data, String key, String salt) {
        // The first 16 hex characters of the key's digest feed the keystream here; checkOf uses
        // the other 16.
        String cryptKey = md5(md5(key).substring(0, 16)) + salt;
        byte[] out = new byte[data.length];
        byte[] block = null;
        for (int i = 0; i < data.length; i++) {
            // A new 16-byte block starts every 16 bytes: bytes 0–15 use the digest of cryptKey+"0"
            // and bytes 16–31 that of cryptKey+"1". XOR with the same stream undoes itself, so
            // decoding calls this same method.
            if (i % 16 == 0) {
                block = digest(utf8(cryptKey + (i / 16)));
            }
            out[i] = (byte) (data[i] ^ block[i % 16]);
        }
        return out;
    }

    public static String md5(String text) {
        return md5(utf8(text));
    }

    static String md5(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest(bytes)) {
            // b & 0xff turns the signed byte into 0–255 so that %02x prints two digits; 16 bytes
            // give 32 hex characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] digest(byte[] bytes) {
        try {
            // A new MessageDigest is made on each call, so no digest state is shared between
            // threads.
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and UTF-8, so these wrappers are not expected
            // to throw.
            throw new IllegalStateException(e);
        }
    }

    static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
