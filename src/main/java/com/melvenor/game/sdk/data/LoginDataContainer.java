/*
 * Process-wide holder for session values from a successful login: web and payment URLs, the user
 * token, and an optional list of floating items converted from raw maps. As in the init container,
 * initData accepts writes only when its caller is inside the SDK package. Each getter returns
 * whatever the last accepted call stored.
 */
package com.melvenor.game.sdk.data;

import android.text.TextUtils;

import com.melvenor.game.sdk.data.bean.FloatingItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SDK登陆接口返回数据容器——保存SDK登陆成功后，一些会话周期内不会改变的数据
 */
public class LoginDataContainer {

    private String webViewUrl;
    //充值中心地址
    private String payWebViewUrl;
    //支付宝回调地址
    private String aliPayNotifyUrl;

    //自定义浮标
    private List<FloatingItemInfo> floatingItemList;

    //用户的登陆TOKEN
    private String userToken;

    //支付宝云币充值回调地址
    private String aliPayCoinNotifyUrl;

    private LoginDataContainer() {

    }

    private static LoginDataContainer mInstance;

    public static LoginDataContainer getInstance() {

        if (mInstance == null) {
            synchronized (LoginDataContainer.class) {
                if (mInstance == null) {
                    mInstance = new LoginDataContainer();
                }
            }
        }
        return mInstance;
    }

    /**
     * The five URL and token keys must each be present with a non-null value, because toString is
     * called on the value directly. A missing one throws NullPointerException partway through,
     * leaving the earlier fields already updated.
     */
    public void initData(Map<String, Object> dataMap) {
        if (!isSDKInvoke()) return;

        webViewUrl = dataMap.get("webViewUrl").toString();
        payWebViewUrl = dataMap.get("payWebViewUrl").toString();
        aliPayNotifyUrl = dataMap.get("aliPayNotifyUrl").toString();
        aliPayCoinNotifyUrl = dataMap.get("aliPayCoinNotifyUrl").toString();
        userToken = dataMap.get("userToken").toString();
        // Cleared before parsing so that items from an earlier login never survive. It stays null
        // when floatingItems is absent, not a List, or empty.
        this.floatingItemList = null;
        if (dataMap.containsKey("floatingItems") && dataMap.get("floatingItems") instanceof List) {
            // Unchecked cast: each element is assumed to be a Map holding name, icon, linkUrl and
            // newMsg, and a missing entry throws on toString.
            List<Map<String, Object>> floatingItemList = (List<Map<String, Object>>) dataMap.get("floatingItems");
            if (!floatingItemList.isEmpty()) {
                this.floatingItemList = new ArrayList<FloatingItemInfo>();
                for (Map<String, Object> itemMap : floatingItemList) {
                    FloatingItemInfo floatingItemInfo = new FloatingItemInfo();
                    floatingItemInfo.setName(itemMap.get("name").toString());
                    floatingItemInfo.setIcon(itemMap.get("icon").toString());
                    floatingItemInfo.setLinkUrl(itemMap.get("linkUrl").toString());
                    // newMsg is read through its string form, so true in any letter case gives
                    // true and anything else gives false.
                    floatingItemInfo.setHasNewMsg(Boolean.parseBoolean(itemMap.get("newMsg").toString()));

                    this.floatingItemList.add(floatingItemInfo);
                }
            }

        }
    }

    // 通过异常堆栈判断调用方是否属于SDK包
    public static boolean isSDKInvoke() {
        StackTraceElement[] stackTraces = null;
        int[] ia = new int[2];
        try {
            // Same check as in InitDataContainer: the out-of-range read always throws, and frame 2
            // is the class that called initData when the call comes from there.
            int ib = ia[4];
        } catch (ArrayIndexOutOfBoundsException e) {
            stackTraces = e.getStackTrace();
        }

        if (stackTraces != null && stackTraces.length >= 3) {
            String proxyInvoker = stackTraces[2].getClassName();
            return TextUtils.isEmpty(proxyInvoker) || proxyInvoker.startsWith("com.melvenor.game.sdk");
        }

        return true;
    }

    /**
     * Null when the last accepted login had no floating items.
     */
    public List<FloatingItemInfo> getFloatingItemList() {
        return floatingItemList;
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public String getPayWebViewUrl() {
        return payWebViewUrl;
    }

    public String getAliPayNotifyUrl() {
        return aliPayNotifyUrl;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getAliPayCoinNotifyUrl() {
        return aliPayCoinNotifyUrl;
    }
}
