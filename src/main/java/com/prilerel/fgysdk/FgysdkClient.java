/*
 * Connects the host SDK's Fgysdk hooks to the JzUnionSDK channel and to the host's own HTTP
 * backend. FgInit posts device info to the init endpoint and stores the session, token and login
 * mode globally. Login then either opens the host's own login screen or runs the channel login,
 * whose uid and token are exchanged on the fusion-login endpoint before an update check. Payment
 * creates a backend order and, by its payself flag, pays through the channel or opens a returned
 * url. Static fields carry listeners, the last role and the update dialogs between calls.
 */
package com.prilerel.fgysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.prilerel.KLSDK;
import com.prilerel.common.network.request.HttpRequestClient;
import com.prilerel.common.network.result.BaseBean;
import com.prilerel.constants.AppConfig;
import com.prilerel.constants.AppConstants;
import com.prilerel.fgysdk.model.data.Fgpy;
import com.prilerel.fgysdk.model.data.Fguser;
import com.prilerel.fgysdk.model.protocol.bean.RhPymentInfo;
import com.prilerel.fgysdk.model.protocol.params.FygInitParams;
import com.prilerel.fgysdk.model.protocol.params.FygLoginParams;
import com.prilerel.fgysdk.model.protocol.params.FygPayParams;
import com.prilerel.listener.ApiListenerInfo;
import com.prilerel.listener.IDdtListener;
import com.prilerel.listener.IKLExitListener;
import com.prilerel.listener.IKLUserListener;
import com.prilerel.listener.InitListener;
import com.prilerel.listener.UserApiListenerInfo;
import com.prilerel.manager.AccountManager;
import com.prilerel.manager.KLAppManager;
import com.prilerel.model.data.DeviceInfo;
import com.prilerel.model.data.LoginMessageInfo;
import com.prilerel.model.data.PaymentInfo;
import com.prilerel.model.data.RoleData;
import com.prilerel.model.protocol.bean.InitMsg;
import com.prilerel.model.protocol.bean.LoginMessage;
import com.prilerel.model.protocol.bean.ResCertificate;
import com.prilerel.model.protocol.bean.UpdateApp;
import com.prilerel.model.protocol.params.NoDataParams;
import com.prilerel.ui.activity.KLLoginActivity;
import com.prilerel.ui.activity.RealNameActivity;
import com.prilerel.utils.Base64;
import com.prilerel.utils.GsonUtils;
import com.prilerel.utils.HashmapToJson;
import com.prilerel.utils.LogUtil;
import com.prilerel.utils.Seference;
import com.prilerel.utils.ToastUtils;
import com.prilerel.utils.Utils;
import com.prilerel.view.UpdataDialog;
import com.elbeto.sdk.union.api.JzUnionSDK;
import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.api.OnLoginListener;
import com.elbeto.sdk.union.api.OnLogoutListener;
import com.elbeto.sdk.union.api.OnPayListener;
import com.elbeto.sdk.union.api.OnPrivacyListener;
import com.elbeto.sdk.union.api.PayInfo;
import com.elbeto.sdk.union.api.RoleInfo;

import java.util.HashMap;

public class FgysdkClient extends Fgysdk {

    /**
     * Set only when FgInit succeeds. contrastUpdate later calls it again with "success" or
     * "update", so the game can receive Success more than once, and FgInit must have succeeded
     * before any update check completes.
     */
    private static InitListener mInitlistener;
    /**
     * Holds the listener of the most recent FgPay call. The channel callback in thirdPay reports
     * to whatever is stored here, so a newer payment replaces the earlier one's listener.
     */
    private static ApiListenerInfo paylistener;
    /**
     * Created in FgInit and used by startFusionLogin to save the account, so FgInit must run
     * before a channel login finishes.
     */
    private static Seference selfSeference;
    private static UpdataDialog forcedUpdateDialog;
    private static UpdataDialog optionalUpdateDialog;
    /**
     * Last role passed to setExtData. exit and the back key build their type-5 report from it, and
     * use empty strings while it is still null.
     */
    public static RoleData roledatar;
    /**
     * Set through setUserListener. The channel logout callback registered in onCreate forwards to
     * it, so it needs to be set before the channel can report a logout.
     */
    private static UserApiListenerInfo userApiListenerInfo;

    /**
     * 初始化
     */
    @Override
    public void FgInit(Context context, final InitListener listener) {
        // Kept in a static field because the fusion-login callback, which has no Context of its
        // own here, saves the account with it.
        selfSeference = new Seference(context);
        DeviceInfo di = new DeviceInfo(context);
        FygInitParams params = new FygInitParams(di);
        HttpRequestClient.sendPostRequest("/Api/Common/FusionInit", params, InitMsg.class, new HttpRequestClient.ResultHandler<InitMsg>(context) {

            @Override
            public void onSuccess(InitMsg initMsg) {
                // These values go into global AppConstants and AppConfig for later requests and
                // screens. SELFLOGIN is what decides which path FgLogin takes.
                AppConstants.Sessid = initMsg.getSessid();
                AppConstants.Token = initMsg.getToken();
                AppConstants.qq = initMsg.getQq();
                AppConstants.phone = initMsg.getPhone();
                AppConfig.SELFLOGIN = initMsg.getSelflogin();
                AppConstants.customer_qq = initMsg.getServiceqq();
                AppConstants.H5LoginLink = initMsg.getH5LoginLink();
                // The listener is stored and called only on success. On failure just a toast
                // appears and the game's init listener is never called.
                mInitlistener = listener;
                mInitlistener.Success("success");
            }

            @Override
            public void onFailure(Throwable error) {
                ToastUtils.showShort(context, "网络连接失败，请检查您的网络连接");
            }
        });
    }

    /**
     * 登录
     */
    @Override
    public void FgLogin(Activity context, final IDdtListener<LoginMessageInfo> listener) {

        // A SELFLOGIN of 1 from the init response opens the host's own login activity. Clearing
        // isThirdSDK there also makes fgGetCertificateData query the backend. Any other value runs
        // the channel login.
        if (AppConfig.SELFLOGIN == 1) {
            AppConfig.isThirdSDK = false;
            context.startActivity(new Intent(context, KLLoginActivity.class));
        } else {
            sdkDoLogin(context);
        }
    }

    /**
     * On success the bundle's user id and token are packed into an Fguser and handed to
     * startFusionLogin for the backend exchange. A failed channel login is only logged.
     */
    private void sdkDoLogin(final Activity context) {
        JzUnionSDK.login(context, new OnLoginListener() {
            @Override
            public void onLoginSuccess(Bundle msg) {
                String uid = msg.getString("key_user_id");
                String token = msg.getString("key_token");
                Log.e("jiaozisdk", "登录成功. userId->" + uid);
                Fguser fguser = new Fguser();
                fguser.setToken(token);
                fguser.setSsoid(uid);
                startFusionLogin(context, fguser);
            }

            @Override
            public void onLoginFailed(String message) {
                Log.e("jiaozisdk", "登录失败. message=" + message);

            }
        });
    }

    /**
     * 支付
     */
    @Override
    public void FgPay(final Activity context, final PaymentInfo payInfo, ApiListenerInfo plistener) {
        // Stored so that the channel payment callback in thirdPay, which runs later, can report
        // back to this caller.
        paylistener = plistener;
        final FygPayParams params = new FygPayParams(payInfo.getAmount(), payInfo.getBillno(), payInfo.getExtrainfo(), payInfo.getSubject(), payInfo.getServerid(), payInfo.getIstest(), payInfo.getRolename(), payInfo.getRolelevel(), payInfo.getRoleid(), "");
        HttpRequestClient.sendPostRequest("/Api/Member/FusionPay", params, Fgpy.class, new HttpRequestClient.ResultHandler<Fgpy>(context) {
            @Override
            public void onSuccess(Fgpy order) {
                RhPymentInfo pymentInfo = new RhPymentInfo();
                pymentInfo.setPayself(order.getPayself());
                pymentInfo.setUid(order.getUid());
                pymentInfo.setBillno(order.getOrderid());
                pymentInfo.setAgent(payInfo.getAgent());
                pymentInfo.setAmount(payInfo.getAmount());
                pymentInfo.setExtrainfo(payInfo.getExtrainfo());
                pymentInfo.setIstest(payInfo.getIstest());
                pymentInfo.setRoleid(payInfo.getRoleid());
                pymentInfo.setRolelevel(payInfo.getRolelevel());
                pymentInfo.setRolename(payInfo.getRolename());
                pymentInfo.setServerid(payInfo.getServerid());
                pymentInfo.setSubject(payInfo.getSubject());
                pymentInfo.setPurl(order.getPurl());
                // A payself of "0" sends the order through the channel SDK. Any other value opens
                // the order's purl in a browser through ddtPay.
                if (pymentInfo.getPayself().equals("0")) {
                    thirdPay(pymentInfo);
                } else {
                    ddtPay(context, pymentInfo);
                }
            }

            @Override
            public void onResponse(BaseBean response) {
                if (!response.isResult()) {
                    String json = response.getData() == null ? null : response.getData().toString();
                    String kl_msg = response.getMsg();
                    if (json != null) {
                        // For example, data {"isautonym":"0"} sets AppConstants.isautonym to 0,
                        // and the branch below then opens the real-name screen.
                        HashMap<String, String> map = GsonUtils.createObj(json);
                        if (map.size() > 0) {
                            if (!TextUtils.isEmpty(map.get("isnonage"))) {
                                AppConstants.isnonage = Integer.parseInt(map.get("isnonage"));
                            }
                            if (!TextUtils.isEmpty(map.get("isautonym"))) {
                                AppConstants.isautonym = Integer.parseInt(map.get("isautonym"));
                            }
                        }
                    }
                    // A value of 1 means the user is already verified, so only the server message
                    // is shown. Otherwise the message falls back to a default prompt and
                    // RealNameActivity opens in mode 3. Its success is only logged and does not
                    // retry the payment.
                    if (AppConstants.isautonym == 1) {
                        Toast.makeText(context, kl_msg, Toast.LENGTH_LONG).show();
                    } else {
                        if (TextUtils.isEmpty(kl_msg)) {
                            kl_msg = "请先实名后再支付！";
                        }
                        Toast.makeText(context, kl_msg, Toast.LENGTH_LONG).show();
                        RealNameActivity.startRealNameActivity(context, 3, new ApiListenerInfo() {
                            @Override
                            public void onSuccess(Object data) {
                                if (data != null && "success".equals(data.toString())) {
                                    Log.e("shiming", "实名成功");
                                }
                            }
                        }, "success");
                    }
                }
            }
        });
    }


    /**
     * 角色数据上报
     */
    @Override
    public void setExtData(Context context, RoleData data) {
        // Logs every field of the role for diagnosis before any report is made.
        LogUtil.i("额外信息场景=" + data.getScene_Id() + ", 角色id=" + data.getRoleid() + ", 角色名=" + data.getRolename()
                + ", 角色等级=" + data.getRolelevel()
                + ", 服务器id=" + data.getZoneid() + ", 服务器名=" + data.getZonename()
                + ", 游戏币余额=" + data.getBalance()
                + ", 用户vip等级=" + data.getVip()
                + ", 帮派=" + data.getPartyname()
                + ", 创建时间=" + data.getRolectime()
                + ", 升级时间=" + data.getRolelevelmtime());

        // Stored before the scene check, so exit and the back key use the latest role even when
        // the scene below is not reported.
        roledatar = data;
        // Scene ids are accepted either as a name or as a digit. createRole or "1" reports type 1,
        // enterServer or "2" reports type 2, and levelUp or "3" reports type 3. Level extension
        // and power are always sent empty, and any other scene is not reported.
        if ("createRole".equals(data.getScene_Id()) || "1".equals(data.getScene_Id())) {
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setRoleId(data.getRoleid());
            roleInfo.setRoleName(data.getRolename());
            roleInfo.setRoleLevel(data.getRolelevel());
            roleInfo.setServerId(data.getServerid());
            roleInfo.setServerName(data.getServername());
            roleInfo.setRoleLevelExt("");
            roleInfo.setRolePower("");
            roleInfo.setType(1);
            Log.e("dshcgdhfv", roleInfo.toString() + "================");
            JzUnionSDK.reportRoleInfo(roleInfo); // 角色信息上报

        } else if ("enterServer".equals(data.getScene_Id()) || "2".equals(data.getScene_Id())) {
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setRoleId(data.getRoleid());
            roleInfo.setRoleName(data.getRolename());
            roleInfo.setRoleLevel(data.getRolelevel());
            roleInfo.setServerId(data.getServerid());
            roleInfo.setServerName(data.getServername());
            roleInfo.setRoleLevelExt("");
            roleInfo.setRolePower("");
            roleInfo.setType(2);
            Log.e("dshcgdhfv", roleInfo.toString() + "================");
            JzUnionSDK.reportRoleInfo(roleInfo); // 角色信息上报

        } else if ("levelUp".equals(data.getScene_Id()) || "3".equals(data.getScene_Id())) {
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setRoleId(data.getRoleid());
            roleInfo.setRoleName(data.getRolename());
            roleInfo.setRoleLevel(data.getRolelevel());
            roleInfo.setServerId(data.getServerid());
            roleInfo.setServerName(data.getServername());
            roleInfo.setRoleLevelExt("");
            roleInfo.setRolePower("");
            roleInfo.setType(3);
            Log.e("dshcgdhfv", roleInfo.toString() + "================");
            JzUnionSDK.reportRoleInfo(roleInfo); // 角色信息上报
        }
    }


    @Override
    public void fgApplicationInit(Context context) {

    }

    /**
     * Sends the channel a type-5 role report, built from the last role or from empty strings, and
     * asks it to exit. The game's exit listener is told only once the channel confirms, while this
     * method returns true straight away.
     */
    @Override
    public boolean exit(Activity context, IKLExitListener exitlistener) {
        RoleInfo roleInfo = new RoleInfo();

        if (roledatar != null) {
            roleInfo.setRoleId(roledatar.getRoleid());
            roleInfo.setRoleName(roledatar.getRolename());
            roleInfo.setRoleLevel(roledatar.getRolelevel());
            roleInfo.setServerId(roledatar.getServerid());
            roleInfo.setServerName(roledatar.getServername());
            roleInfo.setType(5);

        } else {
            roleInfo.setRoleId("");
            roleInfo.setRoleName("");
            roleInfo.setRoleLevel("");
            roleInfo.setServerId("");
            roleInfo.setServerName("");
            roleInfo.setType(5);
        }

        JzUnionSDK.exitSdk(context, roleInfo, new OnExitListener() { // 触发退出登录
            @Override
            public void onSdkExit() {
                exitlistener.exitSuccess("sucesss");
            }
        });
        return true;
    }

    /**
     * In self-login mode the listener is told of the logout at once. The channel logout is
     * requested in every mode, on KLSDK's context, which must be an Activity or the cast throws.
     */
    @Override
    public void switchAccount(final IKLUserListener listener) {
        Log.i("klsdk", "触发切换账号");
        if (AppConfig.SELFLOGIN == 1) {
            listener.onLogout("success");
        }
        JzUnionSDK.logout((Activity) KLSDK.getInstance().getContext()); // 退出帐号
    }

    @Override
    public void onCreate(Activity activity) {
        // Registers a logout listener that forwards "logout" to userApiListenerInfo, and a privacy
        // listener that ignores clicks.
        JzUnionSDK.onCreate(activity);
        JzUnionSDK.setOnSdkLogoutListener(new OnLogoutListener() {
            @Override
            public void onLogout(Bundle bundle) {
                userApiListenerInfo.onLogout("logout");
            }
        });
        JzUnionSDK.setOnPrivacyListener(new OnPrivacyListener() {
            @Override
            public void onPrivacyClick(boolean isShowVideo) {
            }
        });
    }

    /**
     * This and the following lifecycle hooks pass their arguments to the channel SDK unchanged.
     */
    @Override
    public void onStop(Activity activity) {
        JzUnionSDK.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        JzUnionSDK.onDestroy(activity);
    }

    @Override
    public void onResume(Activity activity) {
        JzUnionSDK.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        JzUnionSDK.onPause(activity);
    }

    @Override
    public void onStart(Activity activity) {
        JzUnionSDK.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        JzUnionSDK.onRestart(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // No Activity is passed in here, so KLSDK's stored context is cast to one for the channel
        // call.
        JzUnionSDK.onNewIntent((Activity) KLSDK.getInstance().getContext(), intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        JzUnionSDK.onActivityResult(activity, requestCode, resultCode, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        // The back key sends the same type-5 role report as exit, then closes the whole app after
        // the SDK confirms.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            RoleInfo roleInfo = new RoleInfo();

            if (roledatar != null) {
                roleInfo.setRoleId(roledatar.getRoleid());
                roleInfo.setRoleName(roledatar.getRolename());
                roleInfo.setRoleLevel(roledatar.getRolelevel());
                roleInfo.setServerId(roledatar.getServerid());
                roleInfo.setServerName(roledatar.getServername());
                roleInfo.setType(5);

            } else {
                roleInfo.setRoleId("");
                roleInfo.setRoleName("");
                roleInfo.setRoleLevel("");
                roleInfo.setServerId("");
                roleInfo.setServerName("");
                roleInfo.setType(5);
            }

            // Unlike exit, the confirmation here closes the whole app through KLAppManager and
            // calls no game listener.
            JzUnionSDK.exitSdk((Activity) KLSDK.getInstance().getContext(), roleInfo, new OnExitListener() {
                @Override
                public void onSdkExit() {
                    KLAppManager.getInstance().exitApp();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        JzUnionSDK.onRequestPermissionsResult((Activity) KLSDK.getInstance().getContext(), requestCode, permissions, grantResults);
    }

    /**
     * The amount must be an integer string for parseInt. For example, "6" gives a price of 6,
     * while "6.00" throws.
     */
    private static void thirdPay(RhPymentInfo rhPymentInfo) {
        PayInfo payInfo = new PayInfo();
        payInfo.setPrice(Integer.parseInt(rhPymentInfo.getAmount()));
        // The channel gets the backend order id that FgPay copied into billno, not the game's own
        // bill number.
        payInfo.setOrderId(rhPymentInfo.getBillno());
        payInfo.setServerId(rhPymentInfo.getServerid());
        payInfo.setServerName(rhPymentInfo.getServerid());
        payInfo.setRoleId(rhPymentInfo.getRoleid());
        payInfo.setRoleName(rhPymentInfo.getRolename());
        payInfo.setRoleLevel(rhPymentInfo.getRolelevel());
        payInfo.setExt(rhPymentInfo.getExtrainfo());
        payInfo.setRoleLevelExt("");
        payInfo.setRolePower("");
        // Only success reaches the stored pay listener, with "close". Cancel and failure call
        // nothing back.
        JzUnionSDK.pay((Activity) KLSDK.getInstance().getContext(), payInfo, new OnPayListener() {
            @Override
            public void onPaySuccess(Bundle msg) {
                paylistener.onSuccess("close");
            }

            @Override
            public void onPayCancel() {
            }

            @Override
            public void onPayFailed(String message) {
            }
        });
    }

    /**
     * Opens the backend's pay url in whatever app handles ACTION_VIEW, started from the Activity
     * passed to FgPay.
     */
    private void ddtPay(Context context, RhPymentInfo payinfo) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri url = Uri.parse(payinfo.getPurl());
        intent.setData(url);
        context.startActivity(intent);
    }

    /**
     * Builds a JSON object with userid and token, Base64-encodes its bytes in the default charset,
     * and sends that string as the login parameter. For example, userid "42" and token "t" become
     * the JSON of those two keys and then its Base64 text.
     */
    private static void startFusionLogin(final Context context, Fguser fguser) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userid", fguser.getSsoid());
        map.put("token", fguser.getToken());
        String launcherinfo = HashmapToJson.toJson(map);
        byte[] bytes = launcherinfo.getBytes();
        String encodedLauncherInfo = Base64.encode(bytes);
        FygLoginParams params = new FygLoginParams(encodedLauncherInfo);
        HttpRequestClient.sendPostRequest("/Api/Common/FusionLogin", params, LoginMessage.class, new HttpRequestClient.ResultHandler<LoginMessage>(context) {
            @Override
            public void onSuccess(LoginMessage loginMessage) {
                // On success it stores the login message, starts the update check, wraps the login
                // info for the game, and saves name, password and uid through selfSeference. A
                // failed exchange is ignored.
                AccountManager.setLoginMessage(loginMessage);
                updateVersion(context);
                KLSDK.getInstance().wrapLoginInfo();
                selfSeference.saveAccount(loginMessage.getUname(), loginMessage.getPsd(), loginMessage.getUid());
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    /**
     * 更新
     */
    public static void updateVersion(Context context) {
        try {
            String agent = Utils.getAgent(context);
            if ("".equals(AppConstants.ver_id)) {
                updateHttp(context, agent);
            } else {
                updateHttp(context, AppConstants.ver_id);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends a request with no data, and the update response is passed on to contrastUpdate.
     */
    public static void updateHttp(final Context context, String app_id) {//请求更新信息
        NoDataParams params = new NoDataParams();
        HttpRequestClient.sendPostRequest("/Api/Common/SdkUpdate", params, UpdateApp.class, new HttpRequestClient.ResultHandler<UpdateApp>(context) {
            @Override
            public void onSuccess(UpdateApp updateApp) {
                contrastUpdate(context, updateApp.getNewversion(), updateApp.getUpdatetype(), updateApp.getVersionurl(), updateApp.getUpdatecontent());
            }
        });
    }


    /**
     * Does nothing when there is no new version, so the init listener is not called again. An
     * updatetype of "2" shows the optional dialog and reports "success". Any other type shows the
     * forced dialog and reports "update".
     */
    public static void contrastUpdate(Context context, Boolean newversion, String updatetype, String versionurl, String updatecontent) {
        if (newversion) {
            if (updatetype.equals("2")) {
                SelectUpdata(context, updatecontent, versionurl);
                mInitlistener.Success("success");
            } else {
                CoerceUpdata(context, updatecontent, versionurl);
                mInitlistener.Success("update");
            }
        }
    }

    public static void SelectUpdata(final Context context, String updatecontent, final String kl_version_url) {
        // The optional-update dialog is reused only while it is showing; otherwise it is built
        // again with this call's content, url and context.
        if (optionalUpdateDialog == null || !optionalUpdateDialog.isShowing()) {
            optionalUpdateDialog = new UpdataDialog(context, AppConfig.resourceId(context, "kl_MyDialog", "style"), updatecontent, false, new UpdataDialog.UpdataListener() {
                @Override
                public void onClick(View view) {
                    // Button ids are looked up by resource name when a click happens. Confirm
                    // opens the download url and dismisses the dialog, and the later button only
                    // dismisses it.
                    if (view.getId() == AppConfig.resourceId(context, "button_updata", "id")) {//确定更新
                        Downloadwebview(context, kl_version_url);
                        optionalUpdateDialog.dismiss();
                    } else if (view.getId() == AppConfig.resourceId(context, "next_button_updata", "id")) {//暂不更新
                        optionalUpdateDialog.dismiss();
                    }
                }
            });
        }
        optionalUpdateDialog.show();
    }

    /**
     * Opens the url in any app that handles ACTION_VIEW, with no check that one exists.
     */
    public static void Downloadwebview(Context context, String kl_version_url) {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(kl_version_url));
        context.startActivity(it);
    }

    /**
     * A new dialog is built on every call and made non-cancelable, so back or an outside tap
     * cannot close it. Only its two buttons dismiss it, the confirm button after opening the url.
     */
    public static void CoerceUpdata(final Context context, String updatecontent, final String kl_version_url) {
        forcedUpdateDialog = new UpdataDialog(context, AppConfig.resourceId(context, "kl_MyDialog", "style"), updatecontent, true, new UpdataDialog.UpdataListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == AppConfig.resourceId(context, "button_updata", "id")) {
                    Downloadwebview(context, kl_version_url);

                    forcedUpdateDialog.dismiss();
                } else if (view.getId() == AppConfig.resourceId(context, "next_button_updata", "id")) {
                    forcedUpdateDialog.dismiss();
                }
            }
        });
        forcedUpdateDialog.setCancelable(false);
        forcedUpdateDialog.show();
    }


    /**
     * With the host's own login, isThirdSDK is false, so the backend is queried. The channel path
     * hands back an empty ResCertificate at once.
     */
    @Override
    public void fgGetCertificateData(Context context, final IDdtListener<ResCertificate> listener) {
        if (!AppConfig.isThirdSDK) {
            NoDataParams params = new NoDataParams();
            HttpRequestClient.sendPostRequest("/Api/Member/getcertificate", params, ResCertificate.class, new HttpRequestClient.ResultHandler<ResCertificate>(context) {

                @Override
                public void onSuccess(ResCertificate certificate) {
                }

                // The result is delivered from onResponse, not onSuccess. The server's result flag
                // and message are copied into the data object before the listener gets it, and a
                // failure is only logged.
                @Override
                public void onResponse(BaseBean bean) {
                    ResCertificate data = (ResCertificate) bean.getData();
                    data.setResult(bean.isResult());
                    data.setMsg(bean.getMsg());
                    listener.onSuccess(data);
                }

                @Override
                public void onFailure(Throwable error) {
                    LogUtil.e("getCertificateData error,statusCode is:" + error.getMessage());
                }
            });
        } else {
            ResCertificate cer = new ResCertificate();
            listener.onSuccess(cer);
        }
    }

    /**
     * The listener stored here is what the channel logout callback from onCreate calls.
     */
    @Override
    public void setUserListener(UserApiListenerInfo mlistener) {
        userApiListenerInfo = mlistener;
    }


}
