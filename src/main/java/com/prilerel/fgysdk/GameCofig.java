/*
 * Reads channel settings from the ddt.properties asset, opening and parsing the file again on
 * every call. Four getters, for third_id, third_key, gamepay_back and third_Sec, stop the process
 * when their key is present but empty. checkProperties compares one key against an expected value.
 * Fixed app constants sit beside them.
 */
package com.prilerel.fgysdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class GameCofig {

    private static boolean ver_istest = true;//  true 接入测试模式，false接入正式模式

    public static final int ver_appId = 123123;//后台申请时分配的appid


    public static final String ver_appKey = "1232131231321";//后台申请时分配的appKey


    public static final String ver_URL = "";//SDK接口地址


    public static final String ver_gamename = "斗破仙穹";//游戏名,用于显示SDK


    /**
     * Returns false for a null context or an empty name or expected value. A read error or a
     * missing key leaves no match, so the result is false. For example, name "x" with expected "1"
     * is true only when the file holds x=1.
     */
    public static boolean checkProperties(Context context, String name, String expected) {
        if (context == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(expected)) {
            return false;
        }
        Properties properties = new Properties();
        String property = "";
        try (InputStream in = context.getAssets().open("ddt.properties")) {
            properties.load(in);
            property = properties.getProperty(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return expected.equals(property);
    }


    /**
     * An empty value exits the process. A missing key gives null from getProperty, which does not
     * equal "", so null is returned without exiting, and an IOException returns "".
     */
    public static String getAppid(Context context) {
        String appId = "";
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("ddt.properties")) {
            properties.load(in);
            appId = properties.getProperty("third_id");
            if ("".equals(appId)) {
                Log.e("参数配置错误", "third_id获取失败");
                System.exit(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        return appId;
    }

    /**
     * Same pattern for third_key: exits on an empty value, returns null when the key is absent.
     */
    public static String getAppkey(Context context) {
        String third_key = "";
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("ddt.properties")) {
            properties.load(in);
            third_key =
                    properties.getProperty("third_key");
            if ("".equals(third_key)) {
                Log.e("参数配置错误", "third_key获取失败");
                System.exit(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return third_key;
    }

    /**
     * Same pattern for gamepay_back.
     */
    public static String getGamepay_back(Context context) {
        String gamepay_back = "";
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("ddt.properties")) {
            properties.load(in);
            gamepay_back =
                    properties.getProperty("gamepay_back");
            if ("".equals(gamepay_back)) {
                Log.e("参数配置错误", "payCallback地址获取失败");
                System.exit(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return gamepay_back;
    }

    /**
     * Same pattern for third_Sec.
     */
    public static String getThirdSecret(Context context) {
        String third_Sec = "";
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("ddt.properties")) {
            properties.load(in);
            third_Sec =
                    properties.getProperty("third_Sec");
            if ("".equals(third_Sec)) {
                Log.e("参数配置错误", "appsecret获取失败");
                System.exit(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return third_Sec;
    }

}
