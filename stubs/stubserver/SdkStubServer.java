/* Stand-in for the SDK's server: a small HTTP server on 127.0.0.1 that keeps accounts, passwords, tokens,
 * SMS codes, identities and roles in memory and answers the paths the SDK posts to (SdkUrl.HOST + path),
 * the pay page it hands out, and the jiusiwan channel's login check. */
package stubserver;

import com.melvenor.game.common.code.impl.MD5Decode;
import com.melvenor.game.common.code.impl.MD5Encode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK 服务器替身。测试: {@code SdkStubServer s = SdkStubServer.start(0);} 然后把 SdkUrl.HOST（或 -Dsdk.host）设为 s.url()。
 * 命令行: {@code java stubserver.SdkStubServer}（端口 8765），打印 URL。
 * 设置是公开字段；默认值取系统属性 stub.&lt;字段名&gt;。
 * 状态 1 = 成功，否则 msg 说明原因。短信验证码打印到标准输出（短信网关替身），也可用 lastSmsCode(phone) 取。
 */
public class SdkStubServer {

    private static final String AUTH_KEY = "YOUR_AUTH_KEY";
    private static final String GAME_NAME = "九四玩测试游戏";
    private static final String JIUSIWAN_CHECK = "/paysdk/sdklogin/jiusiwan/";

    /** /init 的 loginMode：1 = 本 SDK 登录，2 = 锁定渠道登录 */
    public int loginMode = Integer.getInteger("stub.loginMode", 1);
    /** /init 的 floatingMode：1 = 本 SDK 浮标，2 = 渠道浮标 */
    public int floatingMode = Integer.getInteger("stub.floatingMode", 1);
    /** 公告地址，空 = 无公告 */
    public String bulletinUrl = System.getProperty("stub.bulletinUrl", "");
    /** "1" = 模拟器上不许注册 */
    public String simulatorRegister = System.getProperty("stub.simulatorRegister", "0");
    /** true = /init 答 status 0 */
    public boolean initRefused = Boolean.getBoolean("stub.initRefused");
    /** true = 未绑手机的账号登录时带 phoneDialogTips */
    public boolean askBindPhone = Boolean.getBoolean("stub.askBindPhone");
    /** true = 未实名的账号登录时带 identifyDialogTips */
    public boolean askIdentify = Boolean.getBoolean("stub.askIdentify");
    /** 渠道登录验证认可的 appId（默认 src/main/assets/game94.ini 的 appId） */
    public String channelAppId = System.getProperty("stub.channelAppId", iniAppId());
    /** 交给客户端的网页地址，默认指向本服务器 */
    public String webViewUrl, payWebViewUrl, linkUrl, forgotPwdUrl, userClauseUrl;

    private HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();   // 账号名 -> 账号
    private final Map<String, Account> sessions = new HashMap<>();   // userToken -> 账号
    private final Map<String, String> smsCodes = new HashMap<>();    // 手机号 -> 验证码
    private final Map<String, Map<String, String>> roles = new LinkedHashMap<>();  // userId|serverId|roleId -> 角色
    private int nextUserId = 10001;
    private int nextOrder = 1;

    private static class Account {
        String userId, account, password, phone, identify, token;
    }

    public static SdkStubServer start(int port) {
        SdkStubServer s = new SdkStubServer();
        try {
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.server.createContext("/", s::handle);
        s.server.start();
        s.webViewUrl = s.url() + "/web/user";
        s.payWebViewUrl = s.url() + "/web/pay";
        s.linkUrl = s.url() + "/web";
        s.forgotPwdUrl = s.url() + "/web/forgot_pwd";
        s.userClauseUrl = s.url() + "/web/clause";
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** 最近发给该手机号、尚未用掉的验证码（测试用） */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** 该服该角色最近一次上报的字段，没有则 null（测试用） */
    public synchronized Map<String, String> role(String serverId, String roleId) {
        for (Map.Entry<String, Map<String, String>> e : roles.entrySet()) {
            if (e.getKey().endsWith("|" + serverId + "|" + roleId)) return e.getValue();
        }
        return null;
    }

    public static void main(String[] args) {
        System.out.println(start(8765).url());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            if (path.equals("/static/icon.png")) {
                send(ex, 200, "image/png", Files.readAllBytes(Paths.get("src/main/res/drawable-nodpi/melvenor_floating_item_icon.png")));
                return;
            }
            if (path.equals("/web/pay")) {
                send(ex, 200, "text/html; charset=utf-8", payPage(p).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> answer = answer(path, p);
            send(ex, answer == null ? 404 : 200, "application/json; charset=utf-8",
                    ascii(new JSONObject(answer == null ? fail("no such path: " + path) : answer).toString())
                            .getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> p) {
        if (path.startsWith(JIUSIWAN_CHECK)) {
            String appId = path.substring(JIUSIWAN_CHECK.length());
            boolean ok = !isEmpty(p.get("sessionid")) && appId.equals(channelAppId);
            Map<String, Object> m = map("code", ok ? 1 : 0);
            m.put("msg", ok ? "验证通过" : "验证失败");
            return m;
        }
        Account a = sessions.get(p.get("userToken"));
        switch (path) {
            case "/init":
                return init();
            case "/login":
                return login(p);
            case "/register/auto":
                return registerAuto();
            case "/register/user_name":
                return registerUserName(p);
            case "/register/get_phone":
                return phoneOwner(p.get("phone")) != null ? fail("该手机号已注册") : sendSms(p.get("phone"));
            case "/register/auth_phone":
                return registerPhone(p);
            case "/login/channel":
                return loginChannel(p);
            case "/user/bind_phone/get_code":
                if (a == null) return expired();
                Account owner = phoneOwner(p.get("phone"));
                return owner != null && owner != a ? fail("该手机号已绑定其他账号") : sendSms(p.get("phone"));
            case "/user/bind_phone/auth":
                if (a == null) return expired();
                if (!useSmsCode(p.get("phone"), p.get("phoneCode"))) return fail("验证码错误");
                a.phone = p.get("phone");
                return ok("绑定成功");
            case "/user/bind_identify":
                if (a == null) return expired();
                if (isEmpty(p.get("realName")) || !validIdentify(p.get("identify"))) return fail("姓名或身份证号码无效");
                a.identify = p.get("identify");
                return ok("实名认证成功");
            case "/user/send/age_type":
                return a == null ? expired() : ok("上报成功");
            case "/pay/order":
                return a == null ? expired() : newOrder(p.get("money"));
            case "/role/update":
                if (a == null) return expired();
                roles.put(a.userId + "|" + p.get("serverId") + "|" + p.get("roleId"), new LinkedHashMap<>(p));
                return ok("角色上报成功");
            default:
                return null;
        }
    }

    private Map<String, Object> init() {
        if (initRefused) return fail("游戏暂未开放");
        Map<String, Object> m = ok("初始化成功");
        m.put("gameName", GAME_NAME);
        m.put("loginMode", loginMode);
        m.put("floatingMode", floatingMode);
        m.put("splash_p", "");
        m.put("splash_h", "");
        m.put("forgotPwdUrl", forgotPwdUrl);
        m.put("loginFbTips", "遇到问题请联系客服");
        m.put("bulletinUrl", bulletinUrl);
        m.put("sdkTitle", "九四玩");
        m.put("userClauseUrl", userClauseUrl);
        m.put("simulatorRegister", simulatorRegister);
        m.put("urforce", 0);
        return m;
    }

    private Map<String, Object> login(Map<String, String> p) {
        Account a = accounts.get(p.get("userName"));
        if (a == null || !a.password.equals(decode(p.get("userTemp")))) return fail("账号或密码错误");
        return loginAnswer(a, "登录成功");
    }

    private Map<String, Object> registerAuto() {
        String name;
        do {
            name = "jsw" + (100000 + random.nextInt(900000));
        } while (accounts.containsKey(name));
        String password = randomString("abcdefghjkmnpqrstuvwxyz23456789", 8);
        Map<String, Object> m = loginAnswer(newAccount(name, password, null), "注册成功");
        m.put("gameToken", new MD5Encode().authEncode(password, AUTH_KEY));
        m.put("bindPhoneUrl", url() + "/web/bind_phone");
        return m;
    }

    private Map<String, Object> registerUserName(Map<String, String> p) {
        String name = p.get("userName");
        String password = decode(p.get("userTemp"));
        if (isEmpty(name) || isEmpty(password)) return fail("账号或密码无效");
        if (accounts.containsKey(name)) return fail("账号已存在");
        return loginAnswer(newAccount(name, password, null), "注册成功");
    }

    // 验证码经短信网关替身（标准输出）发出
    private Map<String, Object> sendSms(String phone) {
        if (isEmpty(phone)) return fail("手机号无效");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": code " + code);
        return ok("验证码已发送");
    }

    private Map<String, Object> registerPhone(Map<String, String> p) {
        String phone = p.get("phone");
        String password = decode(p.get("userTemp"));
        if (phoneOwner(phone) != null) return fail("该手机号已注册");
        if (isEmpty(password)) return fail("密码无效");
        if (!useSmsCode(phone, p.get("phoneCode"))) return fail("验证码错误");
        return loginAnswer(newAccount(phone, password, phone), "注册成功");
    }

    // 渠道用户（uid）登录：首次登录时建号
    private Map<String, Object> loginChannel(Map<String, String> p) {
        if (isEmpty(p.get("uid"))) return fail("uid为空");
        String name = p.get("channel") + "_" + p.get("uid");
        Account a = accounts.get(name);
        if (a == null) {
            a = newAccount(name, randomString("abcdefghjkmnpqrstuvwxyz23456789", 12), null);
        }
        return loginAnswer(a, "登录成功");
    }

    private Map<String, Object> newOrder(String money) {
        float amount;
        try {
            amount = Float.parseFloat(money);
        } catch (RuntimeException e) {
            amount = 0;
        }
        if (amount <= 0) return fail("金额无效");
        String orderNum = "JSW" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrder++);
        Map<String, Object> m = ok("下单成功");
        m.put("orderNum", orderNum);
        return m;
    }

    private Account newAccount(String name, String password, String phone) {
        Account a = new Account();
        a.userId = String.valueOf(nextUserId++);
        a.account = name;
        a.password = password;
        a.phone = phone;
        accounts.put(name, a);
        return a;
    }

    private Map<String, Object> loginAnswer(Account a, String msg) {
        String userToken = randomString("0123456789abcdef", 32);
        sessions.put(userToken, a);
        a.token = randomString("0123456789abcdef", 32);
        Map<String, Object> m = ok(msg);
        m.put("userId", a.userId);
        m.put("account", a.account);
        m.put("gameName", GAME_NAME);
        m.put("token", a.token);
        m.put("isBindPhone", a.phone != null);
        m.put("userToken", userToken);
        m.put("webViewUrl", webViewUrl);
        m.put("payWebViewUrl", payWebViewUrl);
        m.put("aliPayNotifyUrl", url() + "/pay/notify/alipay");
        m.put("aliPayCoinNotifyUrl", url() + "/pay/notify/alipay_coin");
        List<Map<String, Object>> items = new ArrayList<>();
        items.add(item("用户中心", linkUrl + "/user?userToken=" + userToken, a.phone == null || a.identify == null));
        items.add(item("客服", linkUrl + "/service", false));
        m.put("floatingItems", items);
        if (askBindPhone && a.phone == null) {
            m.put("phoneDialogTips", map("linkUrl", url() + "/web/bind_phone"));
        }
        if (askIdentify && a.identify == null) {
            m.put("identifyDialogTips", map("linkUrl", url() + "/web/identify"));
        }
        return m;
    }

    private Map<String, Object> item(String name, String link, boolean newMsg) {
        Map<String, Object> m = map("name", name);
        m.put("icon", url() + "/static/icon.png");
        m.put("linkUrl", link);
        m.put("newMsg", newMsg);
        return m;
    }

    // 支付页（SDKActivity 第 2 页的 WebView），按钮调用页面注入的 appAndroidJS
    private String payPage(Map<String, String> p) {
        if (sessions.get(p.get("userToken")) == null) return html("充值中心", "<p>没有登录</p>" + button("取消", "appAndroidJS.payCancel()"));
        Map<String, Object> order = newOrder(p.get("orderMoney"));
        if (!order.containsKey("orderNum")) return html("充值中心", "<p>" + esc(order.get("msg").toString()) + "</p>" + button("取消", "appAndroidJS.payCancel()"));
        String args = ascii(JSONObject.quote(String.valueOf(p.get("product")))) + "," + ascii(JSONObject.quote(String.valueOf(p.get("orderMoney"))))
                + "," + ascii(JSONObject.quote(order.get("orderNum").toString()));
        return html("充值中心", "<p>商品：" + esc(String.valueOf(p.get("product"))) + "</p><p>金额：" + esc(String.valueOf(p.get("orderMoney")))
                + "</p><p>订单号：" + order.get("orderNum") + "</p>"
                + "<script>function aliPay(){appAndroidJS.androidAliPay(" + args + ");}</script>"
                + button("支付宝支付", "aliPay()") + button("取消", "appAndroidJS.payCancel()"));
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    private static String button(String label, String jsCall) {
        return "<button onclick=\"" + jsCall + "\">" + label + "</button> ";
    }

    // 身份证号：18 位，第 7–14 位是不晚于今天的有效出生日期
    private static boolean validIdentify(String identify) {
        if (identify == null || !identify.matches("\\d{17}[\\dXx]")) return false;
        try {
            return !LocalDate.parse(identify.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT)).isAfter(LocalDate.now());
        } catch (RuntimeException e) {
            return false;
        }
    }

    private boolean useSmsCode(String phone, String code) {
        String sent = smsCodes.get(phone);
        if (sent == null || !sent.equals(code)) return false;
        smsCodes.remove(phone);
        return true;
    }

    private Account phoneOwner(String phone) {
        for (Account a : accounts.values()) {
            if (a.account.equals(phone) || (a.phone != null && a.phone.equals(phone))) return a;
        }
        return null;
    }

    private static String decode(String userTemp) {
        if (userTemp == null) return "";
        return new MD5Decode().authcodeDecode(userTemp, AUTH_KEY);
    }

    private String randomString(String chars, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static Map<String, Object> ok(String msg) {
        Map<String, Object> m = map("status", 1);
        m.put("msg", msg);
        return m;
    }

    private static Map<String, Object> expired() {
        return fail("登录已失效，请重新登录");
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> m = map("status", 0);
        m.put("msg", msg);
        return m;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String iniAppId() {
        try {
            for (String line : Files.readAllLines(Paths.get("src/main/assets/game94.ini"), StandardCharsets.UTF_8)) {
                if (!line.startsWith(";") && line.contains("appId")) return line.substring(line.indexOf('=') + 1);
            }
        } catch (IOException e) {
            // 没有 ini：channelAppId 为空，渠道验证一律 code 0
        }
        return "";
    }

    // 表单体（POST）与查询串（GET）的参数
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        for (String part : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            p.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    // 非 ASCII 字符写成 \\uXXXX，客户端用哪种默认字符集解码都不乱码
    private static String ascii(String json) {
        StringBuilder sb = new StringBuilder();
        for (char c : json.toCharArray()) {
            if (c < 0x80) sb.append(c);
            else sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
