package com.melvenor.game.common.util;

/**
 * SDK 的文件常量。
 */
public class BaiYunSDKUtil {

    /** SDK 在应用 files 目录下使用的子目录名（如数据库） */
    public static final String FileDirName = "melvenor_sdk";
}
