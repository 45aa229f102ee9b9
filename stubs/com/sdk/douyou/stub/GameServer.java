/*
 * Stand-in for the game platform's account, order and notice server that the SDK talks to at
 * Constant.GAME_URL. It is not that server: a small HTTP server on 127.0.0.1 (JDK
 * com.sun.net.httpserver only), started in-process on a free port, keeping everything in memory.
 * It answers every path IApi posts to with the envelope {code, msg, data} (code 0 = success,
 * 1045 = too little platform currency) and the pages the SDK opens on GAME_URL. SMS codes are
 * printed to System.out, standing for the player's phone. Orders stay unpaid until markPaid.
 */
package com.sdk.douyou.stub;

import com.sdk.douyou.Constant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameServer {

    /** Activation reply fields a test can set before the SDK activates. */
    public int phoneNumberLoginStatus = 0;
    public int realNameStatus = 0;
    public int isAdvert = 0;
    public String thirdPlatformSdkConfig = "";
    /** bind_phone given at login to accounts without a phone: 0 no prompt, 1 offered, 2 required. */
    public int bindPhonePrompt = 0;
    /** report_money in the replies to attribution purchase reports when set; else the order's true money in whole yuan. */
    public String reportMoney;
    /** The operator's settings: float-ball config, ad config, support contacts, currency amounts, pay_channel_url. */
    public final JSONObject config = new JSONObject();
    /** Every report received (activation, role, click, attribution, cash-out, ad order), with its path. */
    public final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());

    private static final int CODE_SUCCESS = 0;
    private static final int CODE_FAIL = 1;
    private static final int CODE_TOKEN = 1001;
    private static final int CODE_NO_CURRENCY = 1045;

    private final HttpServer http;
    private final String base;
    private final String sdkKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final Map<String, List<Gift>> giftGroups = new LinkedHashMap<>();
    private final Map<String, Gift> gifts = new HashMap<>();
    private final List<byte[]> images = new ArrayList<>();
    private final Map<String, Set<String>> deviceAccounts = new HashMap<>();
    private final Set<String> reported = new HashSet<>();
    private int nextUid = 10001;
    private int nextId = 1;

    private static class Account {
        int uid;
        String account, password, phone = "", realName = "", idCard = "";
        BigDecimal currency = BigDecimal.ZERO;
        final List<Coupon> coupons = new ArrayList<>();
        final Set<String> shielded = new HashSet<>();
    }

    private static class Order {
        String id, kind, money, trueMoney, discount = "0.00";
        Account owner;
        boolean paid;
        long payTime;
        Coupon coupon;
    }

    private static class Coupon {
        int id;
        String name, type, value, countType;
        long start, end;
        boolean used;
    }

    private static class Notice {
        int id;
        String kind, title, content;
        long end;
    }

    private static class Gift {
        String id, title, content, condition;
        int total;
        Deque<String> codes;
        final Map<Integer, String> claimed = new HashMap<>();
    }

    /** A refused request: its code and message go into the envelope. */
    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private GameServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        sdkKey = hex(16);
        try {
            config.put("more_game_status", 1).put("more_game_url", base + "game/index")
                    .put("platform_currency_status", 1).put("kf_type", 1).put("kf_link", base + "kf/index")
                    .put("kf_info", "客服QQ：800000001").put("official_link", "")
                    .put("common_contact_type", 1).put("common_contact_no", "800000001")
                    .put("vip_contact_type", 2).put("vip_contact_no", "douyou_vip").put("vip_money", 1000)
                    .put("app_id", "5000001").put("app_name", "DouYou")
                    .put("horizontal_screen_ad_unit_id", "950000001").put("vertical_screen_ad_unit_id", "950000002")
                    .put("goods", new JSONArray(Arrays.asList(6, 30, 68, 128, 328, 648)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        http.createContext("/", this::handle);
    }

    /** Starts a server on a free loopback port and points Constant.GAME_URL at it. */
    public static GameServer start() throws IOException {
        GameServer server = new GameServer();
        server.http.start();
        Constant.GAME_URL = server.base;
        System.out.println("GameServer listening on " + server.base);
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    // ---- controls for tests and the start

    /** Marks an order paid, as the payment provider's notification would. */
    public synchronized boolean markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null || order.paid) {
            return false;
        }
        order.paid = true;
        order.payTime = now();
        if ("currency".equals(order.kind)) {
            order.owner.currency = order.owner.currency.add(new BigDecimal(order.money));
        }
        if (order.coupon != null && "1".equals(order.coupon.countType)) {
            order.coupon.used = true;
        }
        return true;
    }

    /** The last SMS code sent to phone, as the player reads it on the phone. */
    public synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    /** kind: login, game, pay (pop-ups after login, on entering, after payment) or list (notice centre). */
    public synchronized int addNotice(String kind, String title, String content) {
        Notice notice = new Notice();
        notice.id = nextId++;
        notice.kind = kind;
        notice.title = title;
        notice.content = content;
        notice.end = now() + 30 * 86400;
        notices.add(notice);
        return notice.id;
    }

    /** Adds a gift to a group, with its codes; each code can be claimed by one player once. */
    public synchronized String addGift(String group, String title, String content, String condition, String... giftCodes) {
        Gift gift = new Gift();
        gift.id = "G" + nextId++;
        gift.title = title;
        gift.content = content;
        gift.condition = condition;
        gift.total = giftCodes.length;
        gift.codes = new ArrayDeque<>(Arrays.asList(giftCodes));
        gifts.put(gift.id, gift);
        List<Gift> list = giftGroups.get(group);
        if (list == null) {
            list = new ArrayList<>();
            giftGroups.put(group, list);
        }
        list.add(gift);
        return gift.id;
    }

    /** couponType "1" takes value off the price, "2" takes value percent off; countType "1" once, "2" unlimited. */
    public synchronized int addCoupon(String account, String name, String couponType, String value, String countType) {
        Coupon coupon = new Coupon();
        coupon.id = nextId++;
        coupon.name = name;
        coupon.type = couponType;
        coupon.value = value;
        coupon.countType = countType;
        coupon.start = now();
        coupon.end = now() + 30 * 86400;
        accounts.get(account).coupons.add(coupon);
        return coupon.id;
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        // Read from the raw target: a page opened as GAME_URL + "/pfc/..." arrives as "//pfc/...".
        String[] target = exchange.getRequestURI().toString().split("\\?", 2);
        String path = target[0].replaceAll("^/+", "");
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> p = form(target.length > 1 ? target[1] : null);
        byte[] out;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            try {
                if ("ball/uploadImg".equals(path)) {
                    out = envelope(CODE_SUCCESS, "success", upload(exchange, body)).getBytes(StandardCharsets.UTF_8);
                } else if ("GET".equals(exchange.getRequestMethod())) {
                    if ("ball/img".equals(path)) {
                        out = images.get(Integer.parseInt(p.get("id")));
                        type = "image/jpeg";
                    } else {
                        out = page(path, p).getBytes(StandardCharsets.UTF_8);
                        type = "text/html; charset=utf-8";
                    }
                } else {
                    p.putAll(form(new String(body, StandardCharsets.UTF_8)));
                    out = envelope(CODE_SUCCESS, "success", api(path, p)).getBytes(StandardCharsets.UTF_8);
                }
            } catch (Refusal r) {
                out = envelope(r.code, r.getMessage(), null).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private Object api(String path, Map<String, String> p) throws Exception {
        switch (path) {
            // activation and settings
            case "report/active": {
                report(path, p);
                return new JSONObject().put("sdk_version", "").put("phone_number_login_status", phoneNumberLoginStatus)
                        .put("real_name_status", realNameStatus).put("go_login", 0).put("game_index", "")
                        .put("third_platform_sdk_config", thirdPlatformSdkConfig).put("sdk_key", sdkKey);
            }
            case "report/getAccountList": {
                Set<String> list = deviceAccounts.get(p.get("android_id"));
                return new JSONObject().put("accountList", new JSONArray(list == null ? new ArrayList<String>() : list));
            }
            case "ball/getConfig":
                return pick(config, "more_game_status", "more_game_url", "platform_currency_status", "kf_type", "kf_link", "kf_info");
            case "game/advert":
                return pick(config, "app_id", "app_name", "horizontal_screen_ad_unit_id", "vertical_screen_ad_unit_id").put("is_advert", isAdvert);
            case "report/getInfo":
                return pick(config, "kf_link");
            // accounts
            case "user/register": {
                String account = p.get("account");
                if (accounts.containsKey(account)) {
                    throw new Refusal(CODE_FAIL, "账号已存在");
                }
                if (account.length() < 6 || account.length() > 24 || !account.matches("\\w+")) {
                    throw new Refusal(CODE_FAIL, "账号须为6-24位字母或数字");
                }
                checkPassword(p.get("password"));
                Account a = create(account, p.get("password"));
                deviceAccounts.computeIfAbsent(p.get("android_id"), k -> new HashSet<String>()).add(account);
                return new JSONObject().put("user_id", a.uid).put("bind_phone", bindPhonePrompt)
                        .put("show_official_link", 0).put("official_link", "");
            }
            case "user/login": {
                Account a = accounts.get(p.get("account"));
                if (a == null) {
                    throw new Refusal(CODE_FAIL, "账号不存在");
                }
                if (!a.password.equals(p.get("password"))) {
                    throw new Refusal(CODE_FAIL, "密码错误");
                }
                return login(a, p);
            }
            case "user/phoneLogin": {
                takeCode(p.get("phone"), p.get("code"));
                return phoneLogin(p.get("phone"), p);
            }
            case "user/shanYanLogin": {
                // The carrier would turn the one-tap token into the phone number; here the token
                // is the number, or stands for one.
                String token = p.get("shan_yan_token");
                String phone = token.matches("1\\d{10}") ? token : String.format("139%08d", Math.floorMod(token.hashCode(), 100000000));
                return phoneLogin(phone, p);
            }
            case "user/thirdPartyLogin": {
                String thirdUid = new JSONObject(p.get("login_data")).optString("uid", "");
                if (thirdUid.isEmpty()) {
                    throw new Refusal(CODE_FAIL, "登录失败");
                }
                Account a = accounts.get("ht_" + thirdUid);
                return login(a != null ? a : create("ht_" + thirdUid, hex(4)), p);
            }
            case "user/sendCode": {
                String phone = p.get("phone");
                if (!phone.matches("1\\d{10}")) {
                    throw new Refusal(CODE_FAIL, "手机号码格式不正确");
                }
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(phone, code);
                System.out.println("[SMS to " + phone + "] code " + code);
                return null;
            }
            case "user/verifyCode":
                checkCode(p.get("phone"), p.get("code"));
                return null;
            case "user/rePassword": {
                Account a = accounts.get(p.get("account"));
                if (a == null) {
                    throw new Refusal(CODE_FAIL, "账号不存在");
                }
                if (!a.phone.equals(p.get("phone"))) {
                    throw new Refusal(CODE_FAIL, "该手机号未绑定此账号");
                }
                checkPassword(p.get("password"));
                takeCode(p.get("phone"), p.get("code"));
                a.password = p.get("password");
                return null;
            }
            case "user/authCard": {
                Account a = user(p);
                if (!String.valueOf(a.uid).equals(p.get("uid"))) {
                    throw new Refusal(CODE_FAIL, "用户信息不匹配");
                }
                realName(a, p);
                return null;
            }
            case "ball/realName":
                realName(user(p), p);
                return null;
            case "ball/bindPhone": {
                Account a = user(p);
                String phone = p.get("phone");
                for (Account other : accounts.values()) {
                    if (other != a && other.phone.equals(phone)) {
                        throw new Refusal(CODE_FAIL, "该手机号已绑定其他账号");
                    }
                }
                takeCode(phone, p.get("code"));
                a.phone = phone;
                return null;
            }
            case "ball/rePassword": {
                Account a = user(p);
                String old = p.get("old_password");
                if (!old.isEmpty() && !old.equals(a.password)) {
                    throw new Refusal(CODE_FAIL, "原密码错误");
                }
                checkPassword(p.get("new_password"));
                a.password = p.get("new_password");
                return null;
            }
            case "ball/getUserInfo": {
                Account a = user(p);
                return new JSONObject().put("en_phone", mask(a.phone, 3, 4)).put("en_id_name", mask(a.realName, 1, 0))
                        .put("en_id_card", mask(a.idCard, 4, 4)).put("platform_currency", a.currency.toPlainString())
                        .put("platform_currency_tips", "1平台币=1元");
            }
            case "ball/getStaffInfo": {
                BigDecimal paid = BigDecimal.ZERO;
                Account a = user(p);
                for (Order order : orders.values()) {
                    if (order.owner == a && order.paid) {
                        paid = paid.add(new BigDecimal(order.trueMoney));
                    }
                }
                return pick(config, "common_contact_type", "common_contact_no", "vip_contact_type", "vip_contact_no")
                        .put("is_vip_user", paid.compareTo(new BigDecimal(config.optInt("vip_money"))) >= 0 ? 1 : 0);
            }
            // orders and payment
            case "order/index":
                // config "pay_channel_url" sends the game's orders to a third-party H5 pay page
                return newOrder("goods", user(p), p.get("cp_order_money")).put("pay_channel_url", config.optString("pay_channel_url", ""));
            case "order/thirdPartyOrderId": {
                if (!sdkKey.equals(p.get("sdk_key"))) {
                    throw new Refusal(CODE_FAIL, "sdk_key错误");
                }
                return newOrder("goods", user(p), p.get("cp_order_money"));
            }
            case "pfc/createGoodsOrder":
                return newOrder("currency", user(p), p.get("order_money"));
            case "order/status":
                return new JSONObject().put("is_pay", order(p.get("order_id"), user(p)).paid ? 1 : 0);
            case "wPay/index": {
                Order order = order(p.get("order_id"), null);
                useCoupon(order, p.get("is_use_coupon"), p.get("coupon_id"));
                return new JSONObject().put("url", base + "wPay/h5?order_id=" + order.id);
            }
            case "pfc/wxPay":
                return new JSONObject().put("url", base + "wPay/h5?order_id=" + order(p.get("order_id"), user(p)).id);
            case "pfc/ratio":
                user(p);
                return new JSONObject().put("goods", config.getJSONArray("goods"));
            case "pfc/payGoods": {
                Account a = user(p);
                Order order = order(p.get("order_id"), a);
                if (order.paid || !"goods".equals(order.kind)) {
                    throw new Refusal(CODE_FAIL, "订单不可支付");
                }
                BigDecimal price = new BigDecimal(order.trueMoney);
                if (a.currency.compareTo(price) < 0) {
                    throw new Refusal(CODE_NO_CURRENCY, "平台币余额不足");
                }
                a.currency = a.currency.subtract(price);
                markPaid(order.id);
                return new JSONObject().put("ok", 1);
            }
            case "ball/recharge": {
                Account a = user(p);
                List<JSONObject> rows = new ArrayList<>();
                for (Order order : orders.values()) {
                    if (order.owner == a && order.paid) {
                        rows.add(0, new JSONObject().put("order_id", order.id).put("order_money", order.trueMoney)
                                .put("payment_time", String.valueOf(order.payTime)));
                    }
                }
                return page(rows, p);
            }
            case "coupon/getCoupon": {
                List<JSONObject> rows = new ArrayList<>();
                for (Coupon c : user(p).coupons) {
                    if (!c.used && c.end > now()) {
                        rows.add(new JSONObject().put("user_coupon_id", String.valueOf(c.id)).put("name", c.name)
                                .put("start_time", String.valueOf(c.start)).put("end_time", String.valueOf(c.end))
                                .put("coupon_type", c.type).put("count_type", c.countType)
                                .put("2".equals(c.type) ? "discount" : "reduce_price", c.value));
                    }
                }
                return page(rows, p);
            }
            // gifts and notices
            case "gift/getList": {
                Account a = user(p);
                JSONArray groups = new JSONArray();
                for (Map.Entry<String, List<Gift>> group : giftGroups.entrySet()) {
                    JSONArray list = new JSONArray();
                    int tips = 0;
                    for (Gift g : group.getValue()) {
                        String code = g.claimed.get(a.uid);
                        int state = code != null ? 1 : g.codes.isEmpty() ? 2 : 0;
                        tips |= state == 0 ? 1 : 0;
                        list.put(new JSONObject().put("gift_code_id", g.id).put("title", g.title).put("content", g.content)
                                .put("condition", g.condition).put("total", g.total).put("receive", g.claimed.size())
                                .put("residue", String.valueOf(g.codes.size())).put("state", state).put("code", code == null ? "" : code));
                    }
                    groups.put(new JSONObject().put("title", group.getKey()).put("tips", tips).put("num", list.length()).put("list", list));
                }
                return groups;
            }
            case "gift/receive": {
                Account a = user(p);
                Gift g = gifts.get(p.get("gift_code_id"));
                if (g == null) {
                    throw new Refusal(CODE_FAIL, "礼包不存在");
                }
                if (g.claimed.containsKey(a.uid)) {
                    throw new Refusal(CODE_FAIL, "您已领取过该礼包");
                }
                if (g.codes.isEmpty()) {
                    throw new Refusal(CODE_FAIL, "礼包已领完");
                }
                String code = g.codes.poll();
                g.claimed.put(a.uid, code);
                return new JSONObject().put("code", code);
            }
            case "ball/getNotice": {
                user(p);
                List<JSONObject> rows = new ArrayList<>();
                for (Notice n : notices(p, "list")) {
                    rows.add(new JSONObject().put("id", n.id).put("type", 1).put("title", n.title)
                            .put("url", base + "notice/show?id=" + n.id).put("u_end_time", String.valueOf(n.end)));
                }
                return page(rows, p);
            }
            case "notice/login":
            case "notice/pay": {
                List<Notice> list = notices(p, path.substring(7));
                if (list.isEmpty()) {
                    throw new Refusal(CODE_FAIL, "暂无公告");
                }
                Notice n = list.get(list.size() - 1);
                return new JSONObject().put("id", String.valueOf(n.id)).put("title", n.title).put("content", n.content);
            }
            case "notice/game": {
                JSONArray list = new JSONArray();
                for (Notice n : notices(p, "game")) {
                    list.put(new JSONObject().put("id", String.valueOf(n.id)).put("title", n.title).put("content", n.content));
                }
                if (list.length() == 0) {
                    throw new Refusal(CODE_FAIL, "暂无公告");
                }
                return list;
            }
            case "notice/shield": {
                Account a = user(p);
                for (Notice n : notices) {
                    if (String.valueOf(n.id).equals(p.get("notice_id"))) {
                        a.shielded.add(p.get("notice_id"));
                        return null;
                    }
                }
                throw new Refusal(CODE_FAIL, "公告不存在");
            }
            // reports
            case "report/h5ReportClick":
            case "report/role":
            case "report/roleLogin":
                report(path, p);
                return null;
            case "report/cashOut":
                user(p);
                report(path, p);
                // No account here has WeChat bound, so the cash-out explanation is due.
                return new JSONObject().put("bindWX", 2);
            case "report/oceanengine": {
                report(path, p);
                JSONObject r = new JSONObject(p.get("report"));
                String type = p.get("type");
                String key = "0".equals(type) ? r.optString("android_id") : "1".equals(type) ? r.optString("user_id")
                        : "2".equals(type) ? r.optString("order_id") : null;
                boolean isReport = key == null || reported.add(type + ":" + key);
                JSONObject reply = new JSONObject().put("is_report", isReport && r.optBoolean("is_no", true));
                if ("2".equals(type)) {
                    Order order = orders.get(r.optString("order_id"));
                    reply.put("report_money", reportMoney != null ? reportMoney : String.valueOf(order != null ? new BigDecimal(order.trueMoney).intValue() : r.optInt("money")));
                }
                return reply;
            }
            case "csjAdvert/createInspire": {
                report(path, p);
                return new JSONObject().put("advert_order_id", "AD" + System.currentTimeMillis() + nextId++);
            }
            default:
                throw new Refusal(404, "未知接口 " + path);
        }
    }

    private String page(String path, Map<String, String> p) throws Refusal {
        String text;
        switch (path) {
            case "aPay/index":
            case "pfc/zfbPay":
            case "wPay/h5": {
                Order order = orders.get(p.get("order_id"));
                if (order != null && "aPay/index".equals(path)) {
                    useCoupon(order, p.get("is_use_coupon"), p.get("coupon_id"));
                }
                text = order == null ? "<h3>找不到该订单</h3>"
                        : "<h3>订单 " + order.id + "</h3><p>¥" + order.trueMoney + (order.paid ? " 已支付" : " 待支付") + "</p>";
                break;
            }
            case "game/index":
                text = "<h3>更多游戏</h3>";
                break;
            case "kf/index":
                text = "<h3>客服</h3><p>" + config.optString("kf_info") + "</p>";
                break;
            case "notice/show": {
                text = "<h3>公告不存在</h3>";
                for (Notice n : notices) {
                    if (String.valueOf(n.id).equals(p.get("id"))) {
                        text = "<h3>" + n.title + "</h3><p>" + n.content + "</p>";
                    }
                }
                break;
            }
            default:
                throw new Refusal(404, "未知页面 " + path);
        }
        return "<html><body>" + text + "</body></html>";
    }

    // ---- helpers

    private Account user(Map<String, String> p) throws Refusal {
        Account a = tokens.get(p.get("token"));
        if (a == null) {
            throw new Refusal(CODE_TOKEN, "登录已失效，请重新登录");
        }
        return a;
    }

    private Account create(String account, String password) {
        Account a = new Account();
        a.uid = nextUid++;
        a.account = account;
        a.password = password;
        accounts.put(account, a);
        return a;
    }

    private JSONObject login(Account a, Map<String, String> p) throws Exception {
        String token = hex(16);
        tokens.put(token, a);
        deviceAccounts.computeIfAbsent(p.get("android_id"), k -> new HashSet<String>()).add(a.account);
        String officialLink = config.optString("official_link", "");
        return new JSONObject().put("uid", a.uid).put("token", token).put("real", a.idCard.isEmpty() ? 0 : 1)
                .put("is_bind_phone", a.phone.isEmpty() ? 0 : 1).put("bind_phone", a.phone.isEmpty() ? bindPhonePrompt : 0)
                .put("show_official_link", officialLink.isEmpty() ? 0 : 1).put("official_link", officialLink);
    }

    /** Logs in the account bound to phone, registering one named after the phone if there is none. */
    private JSONObject phoneLogin(String phone, Map<String, String> p) throws Exception {
        Account a = null;
        for (Account each : accounts.values()) {
            if (each.phone.equals(phone)) {
                a = each;
            }
        }
        boolean register = a == null;
        if (register) {
            a = create(accounts.containsKey(phone) ? phone + "_" + nextUid : phone, hex(4));
            a.phone = phone;
        }
        return login(a, p).put("is_register", register ? 1 : 0).put("account", a.account).put("password", a.password);
    }

    private void checkCode(String phone, String code) throws Refusal {
        if (code == null || !code.equals(codes.get(phone))) {
            throw new Refusal(CODE_FAIL, "验证码错误");
        }
    }

    private void takeCode(String phone, String code) throws Refusal {
        checkCode(phone, code);
        codes.remove(phone);
    }

    private static void checkPassword(String password) throws Refusal {
        if (password == null || password.length() < 6 || password.length() > 32) {
            throw new Refusal(CODE_FAIL, "密码长度须为6-32位");
        }
    }

    private static void realName(Account a, Map<String, String> p) throws Refusal {
        if (!a.idCard.isEmpty()) {
            throw new Refusal(CODE_FAIL, "已实名认证");
        }
        if (!p.get("real_name").matches("[\\p{IsHan}·]{2,20}")) {
            throw new Refusal(CODE_FAIL, "姓名不正确");
        }
        if (!idCardValid(p.get("id_card"))) {
            throw new Refusal(CODE_FAIL, "身份证号码不正确");
        }
        a.realName = p.get("real_name");
        a.idCard = p.get("id_card").toUpperCase();
    }

    /** 15 digits, or 17 digits and the ISO 7064 MOD 11-2 check character. */
    private static boolean idCardValid(String id) {
        if (id.matches("\\d{15}")) {
            return true;
        }
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private JSONObject newOrder(String kind, Account owner, String money) throws Exception {
        BigDecimal amount;
        try {
            amount = new BigDecimal(money.trim());
        } catch (Exception e) {
            throw new Refusal(CODE_FAIL, "订单金额不正确");
        }
        if (amount.signum() <= 0) {
            throw new Refusal(CODE_FAIL, "订单金额不正确");
        }
        Order order = new Order();
        order.id = "DY" + System.currentTimeMillis() + String.format("%04d", nextId++);
        order.kind = kind;
        order.owner = owner;
        order.money = amount.toPlainString();
        order.trueMoney = amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
        orders.put(order.id, order);
        return new JSONObject().put("order_id", order.id).put("pay_channel_url", "")
                .put("true_money", order.trueMoney).put("discount_money", order.discount);
    }

    /** The order, which must belong to owner when one is given. */
    private Order order(String id, Account owner) throws Refusal {
        Order order = orders.get(id);
        if (order == null || owner != null && order.owner != owner) {
            throw new Refusal(CODE_FAIL, "找不到该订单");
        }
        return order;
    }

    private void useCoupon(Order order, String isUse, String couponId) {
        if (order.paid || !"1".equals(isUse)) {
            return;
        }
        for (Coupon c : order.owner.coupons) {
            if (String.valueOf(c.id).equals(couponId) && !c.used && c.end > now()) {
                BigDecimal money = new BigDecimal(order.money);
                BigDecimal value = new BigDecimal(c.value);
                BigDecimal price = "2".equals(c.type) ? money.multiply(BigDecimal.valueOf(100).subtract(value)).divide(BigDecimal.valueOf(100))
                        : money.subtract(value).max(BigDecimal.ZERO);
                order.coupon = c;
                order.trueMoney = price.setScale(2, RoundingMode.HALF_UP).toPlainString();
                order.discount = money.subtract(price).setScale(2, RoundingMode.HALF_UP).toPlainString();
            }
        }
    }

    /** Unexpired notices of kind at the request's timestamp, minus those this player shielded. */
    private List<Notice> notices(Map<String, String> p, String kind) throws Refusal {
        Account a = user(p);
        long at = p.get("timestamp") != null && p.get("timestamp").matches("\\d+") ? Long.parseLong(p.get("timestamp")) : now();
        List<Notice> list = new ArrayList<>();
        for (Notice n : notices) {
            if (n.kind.equals(kind) && n.end > at && !a.shielded.contains(String.valueOf(n.id))) {
                list.add(n);
            }
        }
        return list;
    }

    private void report(String path, Map<String, String> p) throws Exception {
        reports.add(new JSONObject(p).put("path", path));
    }

    /** Reads the "image" part of the multipart upload; the token comes in the Authorization header. */
    private JSONObject upload(HttpExchange exchange, byte[] body) throws Exception {
        Account a = tokens.get(exchange.getRequestHeaders().getFirst("Authorization"));
        if (a == null) {
            throw new Refusal(CODE_TOKEN, "登录已失效，请重新登录");
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int part = indexOf(body, "name=\"image\"".getBytes(StandardCharsets.ISO_8859_1), 0);
        int start = part < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), part);
        int end = start < 0 ? -1 : indexOf(body, boundary, start + 4);
        if (end < 0) {
            throw new Refusal(CODE_FAIL, "上传失败");
        }
        images.add(Arrays.copyOfRange(body, start + 4, end));
        return new JSONObject().put("url", base + "ball/img?id=" + (images.size() - 1));
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static JSONArray page(List<JSONObject> rows, Map<String, String> p) {
        int page = Math.max(1, parseInt(p.get("page"), 1));
        int size = Math.max(1, parseInt(p.get("page_size"), 10));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            out.put(rows.get(i));
        }
        return out;
    }

    private static JSONObject pick(JSONObject from, String... keys) throws Exception {
        JSONObject out = new JSONObject();
        for (String key : keys) {
            out.put(key, from.opt(key));
        }
        return out;
    }

    /** Keeps the first and last characters and stars the rest, as the player centre shows them. */
    private static String mask(String s, int head, int tail) {
        if (s.length() <= head + tail) {
            return s;
        }
        StringBuilder out = new StringBuilder(s.substring(0, head));
        for (int i = head; i < s.length() - tail; i++) {
            out.append('*');
        }
        return out.append(s.substring(s.length() - tail)).toString();
    }

    private static String envelope(int code, String msg, Object data) {
        try {
            JSONObject out = new JSONObject().put("code", code).put("msg", msg);
            if (data != null) {
                out.put("data", data);
            }
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> out = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    private String hex(int bytes) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            out.append(String.format("%02x", random.nextInt(256)));
        }
        return out.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
