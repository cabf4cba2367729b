/*
 * Offers SDK helpers on one shared instance: a network check, a stable device ID, emulator
 * detection, a single waiting dialog, short toasts and input checks for login, registration, phone
 * and real-name forms. Each format* check shows a toast for the first rule that fails and returns
 * false, so callers just stop on false. The waiting dialog lives in one field, so showProgress
 * closes the previous dialog before opening the next. Device IDs fall back to a UUID kept through
 * XPreferenceUtil.
 */
package com.melvenor.game.sdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.melvenor.game.common.util.CommonUtils;
import com.melvenor.game.sdk.GameSdkManager;
import com.melvenor.game.sdk.widget.WaitingDialog;

import java.util.UUID;

/**
 * SDK 常用工具：网络检查、设备号、模拟器判断、等待框、Toast 以及输入框内容检查
 * （format* 检查不通过时 Toast 提示原因并返回 false）。
 */
public class Utils {

    private static Utils mInstance;

    /**
     * Only one waiting dialog is tracked at a time; a new showProgress replaces it.
     */
    private WaitingDialog mWaitingDialog;

    public static synchronized Utils getInstance() {
        if (mInstance == null) {
            mInstance = new Utils();
        }
        return mInstance;
    }

    /** 有可用网络返回 true，否则提示玩家 */
    public boolean checkNet(Context context) {
        if (CommonUtils.getInstance().hasConnectedNetwork(context)) {
            return true;
        }
        toast(context, "网络连接失败，请检查您的网络连接");
        return false;
    }

    /** 字符串为空（null 或 ""） */
    public boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /** 设备号：ANDROID_ID，取不到时用一个生成后保存下来的 UUID，保证每次相同 */
    public String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can come back null or empty; then a kept UUID is read, and it is created and
        // saved on first need, so later calls return the same value.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = (String) XPreferenceUtil.getPreference(context, "melvenor_device_uuid", "");
            if (TextUtils.isEmpty(deviceId)) {
                // A random UUID has 36 characters; removing its 4 dashes leaves 32 hex characters.
                deviceId = UUID.randomUUID().toString().replace("-", "");
                XPreferenceUtil.savePreference(context, "melvenor_device_uuid", deviceId);
            }
        }
        return deviceId;
    }

    /** 根据 Build 信息判断是否运行在模拟器上 */
    public boolean isRunningInEmulator(Context context) {
        // True as soon as any one Build property matches a known emulator pattern; for example
        // HARDWARE "goldfish" or "ranchu" is enough on its own.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    public void showProgress(Context context, String text) {
        try {
            // Closing the previous dialog first keeps at most one on screen. Any exception while
            // creating or showing is only logged, and the caller carries on without a dialog.
            dissmissProgress();
            mWaitingDialog = new WaitingDialog(context);
            mWaitingDialog.setText(text);
            mWaitingDialog.show();
        } catch (Exception e) {
            Log.e(GameSdkManager.SboRanSdkTag, "Excp Utils showProgress() " + e.toString());
        }
    }

    public void dissmissProgress() {
        try {
            if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                mWaitingDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(GameSdkManager.SboRanSdkTag, "Excp Utils dissmissProgress() " + e.toString());
        }
        // Cleared even when dismiss throws, so the next showProgress starts from an empty field.
        mWaitingDialog = null;
    }

    public void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** 当前屏幕方向：Configuration.ORIENTATION_PORTRAIT / ORIENTATION_LANDSCAPE */
    public int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /** 登录账号：不能为空 */
    public boolean formatUser(Context context, String user) {
        if (TextUtils.isEmpty(user)) {
            toast(context, "请输入账号");
            return false;
        }
        return true;
    }

    /** 登录密码：不能为空 */
    public boolean formatPass(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            toast(context, "请输入密码");
            return false;
        }
        return true;
    }

    /** 注册账号：6-20 位 */
    public boolean formatUserName(Context context, String userName) {
        if (TextUtils.isEmpty(userName)) {
            toast(context, "请输入账号");
            return false;
        }
        // Lengths 6 and 20 pass, while 5 or 21 characters fail; the characters themselves are not
        // checked.
        if (userName.length() < 6 || userName.length() > 20) {
            toast(context, "账号长度为6-20位");
            return false;
        }
        return true;
    }

    /** 注册密码：6-20 位 */
    public boolean formatPhonePassword(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            toast(context, "请输入密码");
            return false;
        }
        if (password.length() < 6 || password.length() > 20) {
            toast(context, "密码长度为6-20位");
            return false;
        }
        return true;
    }

    /** 两次输入的密码须相同 */
    public boolean formatRePassword(Context context, String password, String rePassword) {
        // TextUtils.equals treats two nulls as equal, so two null inputs pass; emptiness is not
        // checked here.
        if (!TextUtils.equals(password, rePassword)) {
            toast(context, "两次输入的密码不一致");
            return false;
        }
        return true;
    }

    /** 手机号：11 位数字 */
    public boolean formatPhone(Context context, String phone) {
        // matches needs the whole string to fit, so "12345678901" passes, while a 12-digit or
        // space-separated number fails.
        if (phone == null || !phone.matches("\\d{11}")) {
            toast(context, "请输入11位手机号码");
            return false;
        }
        return true;
    }

    /** 短信验证码：不能为空 */
    public boolean formatPhoneCode(Context context, String code) {
        if (TextUtils.isEmpty(code)) {
            toast(context, "请输入验证码");
            return false;
        }
        return true;
    }

    /** 真实姓名：不能为空 */
    public boolean formatRealName(Context context, String realName) {
        if (TextUtils.isEmpty(realName)) {
            toast(context, "请输入真实姓名");
            return false;
        }
        return true;
    }

    /** 身份证号：18 位，末位可为 X */
    public boolean formatIdentify(Context context, String identify) {
        // Checks only the shape: 17 digits followed by a digit, X or x. There is no checksum or
        // date check.
        if (identify == null || !identify.matches("\\d{17}[\\dXx]")) {
            toast(context, "请输入18位身份证号码");
            return false;
        }
        return true;
    }
}
