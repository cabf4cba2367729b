/*
 * Loads the channel settings from the game94.ini asset into static fields. NFGameSdkImpl reads
 * these fields when it initializes the channel library and when it builds the login-check URL.
 */
package com.melvenor.game.sdk.platform.game94;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 信息配置数据类
 */
public class NFGameData{
    public static String appId;
    public static String payKey;
    public static String loginKey;
    public static String mainActivity ;


    /**
     * Reads the file line by line and skips blank lines and lines starting with ";". Each line
     * sets at most one key, checked in the order appId, payKey, loginKey. A later matching line
     * overwrites an earlier value, and a key with no line stays null.
     */
    public static void initData(Context context) throws IOException {
        // 本地游戏参数
        String line;
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = context.getAssets().open("game94.ini");
            reader = new BufferedReader(new InputStreamReader(is));
            while ((line = reader.readLine()) != null){
                if (!TextUtils.isEmpty(line) && !line.startsWith(";")){

                    if (line.contains("appId")){
                        // Keeps everything after the first "=", so "appId=123" gives "123".
                        appId = line.substring(line.indexOf("=") + 1);
                    }else if (line.contains("payKey")){
                        // Only the exact text "payKey=" is removed, so "payKey = abc" is stored
                        // whole.
                        payKey = line.replace("payKey=","");
                    }else if (line.contains("loginKey")){
                        loginKey = line.replace("loginKey=","");
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null){
                reader.close();
            }
            if (is != null){
                is.close();
            }
        }

    }
}
