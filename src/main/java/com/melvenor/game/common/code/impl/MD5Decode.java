/*
 * Splits off the 4-character salt, Base64-decodes the rest and XORs it with MD5Encode's keystream.
 * The result is accepted only if its first 16 bytes equal checkOf of the bytes after them.
 */
package com.melvenor.game.common.code.impl;

import android.util.Base64;

import java.util.Arrays;

/**
 * MD5Encode.authEncode 的逆运算：同一密钥还原明文；密钥不对或内容损坏时返回 ""。
 */
public class MD5Decode {

    public String authcodeDecode(String text, String key) {
        try {
            String salt = text.substring(0, MD5Encode.SALT_LENGTH);
            byte[] data = MD5Encode.xor(Base64.decode(text.substring(MD5Encode.SALT_LENGTH), Base64.NO_WRAP), key, salt);
            if (data.length < MD5Encode.CHECK_LENGTH) {
                return "";
            }
            byte[] plain = Arrays.copyOfRange(data, MD5Encode.CHECK_LENGTH, data.length);
            String check = new String(data, 0, MD5Encode.CHECK_LENGTH, "UTF-8");
            if (!check.equals(MD5Encode.checkOf(plain, key))) {
                return "";
            }
            return new String(plain, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
