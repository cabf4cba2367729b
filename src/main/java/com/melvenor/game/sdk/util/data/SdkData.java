/*
 * Process-wide mutable static values: oaid starts null and authWindowsFlag starts at zero.
 */
package com.melvenor.game.sdk.util.data;

public class SdkData {

    public static boolean oaid_support = true;
    public static String oaid = null;
    public static int authWindowsFlag = 0;

}
