/*
 * Holds the privacy policy and user agreement page addresses as mutable static strings.
 */
package com.melvenor.game.sdk.util;

public class HeiHeiConstat {
    public static String privacy="https://res.gamesdk.example/privacy/privacy.html";
    public static String user_agree="https://res.gamesdk.example/privacy/user_agree.html";
}
