package com.lanbero.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the game's servers (user center, real-name, log, platform: switches, notices, RTC
 * tokens, role binds; pay: goods, orders, payment check; a file to download; 233 verification) on
 * this machine: in memory, every answer computed from the requests and what it keeps.
 */
public class GameServerStub {
    public static final int PORT = 18089;
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static GameServerStub running;

    /** The game's QQ app id, as registered with its servers. */
    public volatile String qqAppId = "YOUR_QQ_APP_ID";
    /** Seconds between user-center pings that a login asks for. */
    public volatile int pingDurationSec = 30;
    /** What a login asks of real-name: 1 required, 2 optional. */
    public volatile int loginRealName = 2;
    /** The anti-addiction config's switch. */
    public volatile int antiAddiction = 1;
    /** Seconds between anti-addiction heartbeats. */
    public volatile int heartbeatDelay = 60;
    /** Seconds a minor may play a day. */
    public volatile int minorDailySeconds = 90 * 60;
    /** A minor is warned once when this many seconds or fewer are left. */
    private static final int WARN_SECONDS = 5 * 60;

    /** The game's goods: id, name, price in yuan. */
    private static final Map<String, Map<String, Object>> GOODS = new HashMap<>();

    static {
        for (String[] goods : new String[][]{{"gem_60", "60钻石", "6.00"}, {"gem_300", "300钻石", "30.00"}, {"vip_month", "月卡", "68.00"}}) {
            Map<String, Object> item = new HashMap<>();
            item.put("goodsId", goods[0]);
            item.put("name", goods[1]);
            item.put("price", goods[2]);
            GOODS.put(goods[0], item);
        }
    }

    /** Switches open for everyone; "gift" is open only for the nicknames in GIFT_TESTERS. */
    private static final List<String> OPEN_SWITCHES = java.util.Arrays.asList("pay", "share");
    private static final List<String> GIFT_TESTERS = java.util.Arrays.asList("tester");
    /** Notices: type, title. */
    private static final String[][] NOTICES = {{"1", "停服维护公告"}, {"1", "新版本更新说明"}, {"1", "防沉迷系统说明"}, {"2", "春节登录活动"}, {"2", "充值返利活动"}};
    private static final String RTC_SECRET = "rtc-stand-in-secret";
    private final Map<String, String> roles = new HashMap<>();
    private int roleBinds;

    /** The most a minor may pay at once, in yuan. */
    private static final double MINOR_PAY_LIMIT = 50;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Map<String, Object>> accounts = new HashMap<>();
    /** Platform key (deviceId, mobile, openid...) to uniqueId. */
    private final Map<String, String> platformAccounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> bindTokens = new HashMap<>();
    private final Map<String, Integer> pings = new HashMap<>();
    private final Map<String, Integer> heartbeats = new HashMap<>();
    private final Map<String, Long> playStart = new HashMap<>();
    private final java.util.Set<String> warned = new java.util.HashSet<>();
    private final List<Map<String, Object>> logs = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> metaAppKeys = new HashMap<>();

    private GameServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the stand-in, or returns the one already running.
     */
    public static synchronized GameServerStub start() throws IOException {
        if (running == null) {
            running = new GameServerStub();
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public synchronized String smsCodeFor(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized int pingCount(String uniqueId) {
        return pings.getOrDefault(uniqueId, 0);
    }

    public synchronized int heartbeatCount(String uniqueId) {
        return heartbeats.getOrDefault(uniqueId, 0);
    }

    public List<Map<String, Object>> receivedLogs() {
        return new ArrayList<>(logs);
    }

    public synchronized Map<String, Object> account(String uniqueId) {
        return accounts.get(uniqueId);
    }

    /** Lets a game's package pass the 233 verification with its app key. */
    public synchronized void registerMetaApp(String gamePackage, String appKey) {
        metaAppKeys.put(gamePackage, appKey);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> answer;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            String raw = read(exchange.getRequestBody());
            if (path.startsWith("/files/")) {
                sendFile(exchange, path.substring(7));
                return;
            }
            if (path.startsWith("/agreement/")) {
                send(exchange, 200, "text/html", "<html><body><h1>" + path + "</h1></body></html>");
                return;
            }
            if (path.equals("/apiserv/api/intermodal/sdkVerification")) {
                Map<String, String> form = parseForm(raw);
                String key;
                synchronized (this) {
                    key = metaAppKeys.get(form.get("gamePackage"));
                }
                send(exchange, 200, "application/json", key != null && key.equals(form.get("appKey"))
                        ? "{\"code\":200,\"data\":true}" : "{\"errCode\":4001,\"msg\":\"verification failed\"}");
                return;
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> body = raw.isEmpty() ? new HashMap<>() : MAPPER.readValue(raw, Map.class);
            if (query.containsKey("sign") && !query.get("sign").equals(sign(body))) {
                answer = error(40003, "签名错误");
            } else {
                synchronized (this) {
                    answer = route(path, query, body);
                }
            }
        } catch (Exception e) {
            answer = error(50000, String.valueOf(e));
        }
        if (answer == null) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        send(exchange, 200, "application/json", MAPPER.writeValueAsString(answer));
    }

    private Map<String, Object> route(String path, Map<String, String> query, Map<String, Object> body) throws IOException {
        switch (path) {
            case "/ucenter-app-server/api/v1/login/verify/code":
                return sendVerifyCode(str(body, "accountNum"));
            case "/ucenter-app-server/api/v4/login":
                return login(body);
            case "/ucenter-app-server/api/v1/login/token": {
                String uniqueId = tokens.get(str(body, "token"));
                return uniqueId == null ? error(10018, "token无效") : loginData(uniqueId, str(body, "token"), false);
            }
            case "/ucenter-app-server/api/v3/lifecycle/ping":
                pings.merge(String.valueOf(query.get("uniqueId")), 1, Integer::sum);
                return ok(Collections.singletonMap("serverTime", System.currentTimeMillis() / 1000));
            case "/ucenter-app-server/api/v1/account/bind/try":
                return tryBind(body);
            case "/ucenter-app-server/api/v1/account/bind/force":
                return forceBind(body);
            case "/realname/api/v1/anti-addiction/config": {
                Map<String, Object> config = new HashMap<>();
                config.put("antiAddiction", antiAddiction);
                config.put("minorDailyMinutes", minorDailySeconds / 60);
                return ok(config);
            }
            case "/realname/api/v1/check": {
                Map<String, Object> account = accounts.get(query.get("uniqueId"));
                return account == null ? error(40004, "用户不存在") : ok(realNameOf(account));
            }
            case "/realname/api/v1/auth":
                return realNameAuth(body);
            case "/realname/api/v1/heartbeat":
                return heartbeat(body);
            case "/htlog/api/v1/log":
                return postLog(body);
            case "/platform/api/v1/switches":
                return switches(body);
            case "/platform/api/v1/notice":
                return notices(body);
            case "/platform/api/v1/rtc/token":
                return rtcToken(body);
            case "/platform/api/v1/role/bind": {
                if (!accounts.containsKey(str(body, "uniqueId")) || str(body, "userAccountId") == null) {
                    return error(40004, "用户不存在");
                }
                roleBinds++;
                roles.put(str(body, "uniqueId"), str(body, "userAccountId"));
                Map<String, Object> role = new HashMap<>();
                role.put("uniqueId", body.get("uniqueId"));
                role.put("userAccountId", body.get("userAccountId"));
                return ok(role);
            }
            case "/pay/api/v1/goods": {
                Map<String, Object> goods = GOODS.get(query.get("goodsId"));
                return goods == null ? error(30001, "商品不存在") : ok(goods);
            }
            case "/pay/api/v1/order":
                return createOrder(body);
            case "/pay/api/v1/check":
                return payCheck(body);
            default:
                return null;
        }
    }

    private Map<String, Object> sendVerifyCode(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return error(20002, "手机号格式错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[server] SMS code for " + mobile + ": " + code);
        return ok(Collections.singletonMap("result", true));
    }

    /**
     * The platform key that a login or bind request proves, or null when its credential fails.
     */
    private String platformKey(Map<String, Object> body) {
        String tp = str(body, "tp");
        if (tp == null) {
            return null;
        }
        switch (tp) {
            case "app-visitor":
                return body.get("deviceId") == null ? null : "visitor:" + body.get("deviceId");
            case "app-mobile": {
                String mobile = str(body, "mobile");
                String code = smsCodes.get(mobile);
                if (code == null || !code.equals(str(body, "smsCode"))) {
                    return null;
                }
                smsCodes.remove(mobile);
                return "mobile:" + mobile;
            }
            case "app-we":
                return body.get("code") == null ? null : "we:" + body.get("code");
            case "app-qq": {
                String openid = str(body, "openid");
                return openid != null && md5("qq:" + qqAppId + ":" + openid).equals(str(body, "access_token")) ? "qq:" + openid : null;
            }
            case "app-one-key-mobile": {
                String[] token = new String(Base64.getDecoder().decode(String.valueOf(body.get("token"))), StandardCharsets.UTF_8).split(":");
                return token.length == 2 && md5("carrier:" + token[0]).equals(token[1]) ? "mobile:" + token[0] : null;
            }
            default:
                return null;
        }
    }

    private Map<String, Object> login(Map<String, Object> body) {
        String key = platformKey(body);
        if (key == null) {
            return error(20001, "登录凭证无效");
        }
        boolean isNew = !platformAccounts.containsKey(key);
        String uniqueId = isNew ? newAccount(key, str(body, "tp")) : platformAccounts.get(key);
        String token = UUID.randomUUID().toString();
        tokens.put(token, uniqueId);
        return loginData(uniqueId, token, isNew);
    }

    private String newAccount(String key, String tp) {
        String uniqueId = "u" + (100000 + accounts.size());
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("uniqueId", uniqueId);
        account.put("nickName", "玩家" + uniqueId.substring(1));
        account.put("tp", tp);
        account.put("mobile", key.startsWith("mobile:") ? key.substring(7) : null);
        account.put("isRealName", false);
        account.put("birthday", null);
        accounts.put(uniqueId, account);
        platformAccounts.put(key, uniqueId);
        return uniqueId;
    }

    private Map<String, Object> loginData(String uniqueId, String token, boolean isNew) {
        Map<String, Object> data = new HashMap<>();
        data.put("token", token);
        data.put("userInfo", new LinkedHashMap<>(accounts.get(uniqueId)));
        data.put("isNewUser", isNew);
        data.put("needLogin", false);
        data.put("pingDurationSec", pingDurationSec);
        data.put("loginRealName", loginRealName);
        return ok(data);
    }

    private Map<String, Object> tryBind(Map<String, Object> body) {
        String current = str(body, "currentUniqueId");
        if (!accounts.containsKey(current)) {
            return error(40004, "用户不存在");
        }
        String key = platformKey(body);
        if (key == null) {
            return error(20001, "绑定凭证无效");
        }
        Map<String, Object> data = new HashMap<>();
        String owner = platformAccounts.get(key);
        if (owner != null && !owner.equals(current)) {
            String bindToken = UUID.randomUUID().toString();
            bindTokens.put(bindToken, key);
            data.put("isExist", true);
            data.put("userInfo", accounts.get(owner));
            data.put("token", bindToken);
        } else {
            platformAccounts.put(key, current);
            if (key.startsWith("mobile:")) {
                accounts.get(current).put("mobile", key.substring(7));
            }
            data.put("isExist", false);
            data.put("userInfo", accounts.get(current));
        }
        return ok(data);
    }

    private Map<String, Object> forceBind(Map<String, Object> body) {
        String key = bindTokens.remove(str(body, "token"));
        String current = str(body, "currentUniqueId");
        if (key == null || !accounts.containsKey(current) || !String.valueOf(body.get("oldUniqueId")).equals(platformAccounts.get(key))) {
            return error(20003, "绑定凭证无效");
        }
        String owner = platformAccounts.put(key, current);
        if (key.startsWith("mobile:")) {
            accounts.get(owner).put("mobile", null);
            accounts.get(current).put("mobile", key.substring(7));
        }
        return ok(accounts.get(current));
    }

    private static Map<String, Object> realNameOf(Map<String, Object> account) {
        Map<String, Object> data = new HashMap<>();
        data.put("isRealName", account.get("isRealName"));
        data.put("birthday", account.get("birthday"));
        data.put("isAdult", isAdult(account));
        return data;
    }

    private static boolean isAdult(Map<String, Object> account) {
        Object birthday = account.get("birthday");
        return birthday != null && !LocalDate.parse(birthday.toString()).plusYears(18).isAfter(LocalDate.now());
    }

    private Map<String, Object> realNameAuth(Map<String, Object> body) {
        Map<String, Object> account = accounts.get(str(body, "uniqueId"));
        if (account == null) {
            return error(40004, "用户不存在");
        }
        String name = str(body, "name");
        String idCard = str(body, "idCard");
        if (name == null || name.length() < 2) {
            return error(40002, "请输入真实姓名");
        }
        if (!validIdCard(idCard)) {
            return error(40001, "身份证号码不正确");
        }
        account.put("isRealName", true);
        account.put("birthday", idCard.substring(6, 10) + "-" + idCard.substring(10, 12) + "-" + idCard.substring(12, 14));
        return ok(realNameOf(account));
    }

    /**
     * An 18-character ID number with a real birth date and a matching check digit (GB 11643).
     */
    static boolean validIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        try {
            LocalDate.parse(id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14));
        } catch (Exception e) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private Map<String, Object> heartbeat(Map<String, Object> body) {
        String uniqueId = str(body, "uniqueId");
        Map<String, Object> account = accounts.get(uniqueId);
        if (account == null) {
            return error(40004, "用户不存在");
        }
        heartbeats.merge(uniqueId, 1, Integer::sum);
        Map<String, Object> data = new HashMap<>();
        data.put("delay", heartbeatDelay);
        if (!Boolean.TRUE.equals(account.get("isRealName"))) {
            data.put("alertInfo", alert("实名认证", "您还未实名认证，无法继续游戏", 0));
        } else if (!isAdult(account)) {
            long now = System.currentTimeMillis() / 1000;
            long left = playStart.computeIfAbsent(uniqueId, k -> now) + minorDailySeconds - now;
            if (left <= 0) {
                data.put("alertInfo", alert("防沉迷提醒", "您今日的游戏时间已用完", 1));
            } else if (left <= WARN_SECONDS && warned.add(uniqueId)) {
                data.put("alertInfo", alert("防沉迷提醒", "您今日的游戏时间还剩" + (left + 59) / 60 + "分钟", 2));
            }
        }
        return ok(data);
    }

    private static Map<String, Object> alert(String title, String msg, int buttonTp) {
        Map<String, Object> alert = new HashMap<>();
        alert.put("title", title);
        alert.put("msg", msg);
        alert.put("buttonTp", buttonTp);
        alert.put("from", 0);
        return alert;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> switches(Map<String, Object> body) {
        Object asked = body.get("switches");
        if (!(asked instanceof List)) {
            return error(40000, "开关参数错误");
        }
        String nickName = str(body, "nickName");
        List<Map<String, Object>> states = new ArrayList<>();
        for (Object item : (List<Object>) asked) {
            String name = item instanceof Map ? str((Map<String, Object>) item, "switchName") : String.valueOf(item);
            Map<String, Object> state = new HashMap<>();
            state.put("switchName", name);
            state.put("isOpen", OPEN_SWITCHES.contains(name) || "gift".equals(name) && GIFT_TESTERS.contains(nickName));
            states.add(state);
        }
        return ok(Collections.singletonMap("switches", states));
    }

    private Map<String, Object> notices(Map<String, Object> body) {
        String tp = str(body, "tp");
        int max = body.get("p1") == null ? Integer.MAX_VALUE : Integer.parseInt(str(body, "p1"));
        List<Map<String, Object>> notices = new ArrayList<>();
        for (int i = 0; i < NOTICES.length && notices.size() < max; i++) {
            if (NOTICES[i][0].equals(tp)) {
                Map<String, Object> notice = new HashMap<>();
                notice.put("id", i + 1);
                notice.put("tp", Integer.parseInt(tp));
                notice.put("title", NOTICES[i][1]);
                notice.put("game", body.get("p2"));
                notices.add(notice);
            }
        }
        return ok(Collections.singletonMap("notices", notices));
    }

    /**
     * A token for channel, uid, role and expiry: the four in base64, a dot, their signature.
     */
    private Map<String, Object> rtcToken(Map<String, Object> body) {
        if (str(body, "channelName") == null || body.get("uid") == null) {
            return error(40000, "RTC参数错误");
        }
        long expireAt = System.currentTimeMillis() / 1000 + Long.parseLong(String.valueOf(body.getOrDefault("expired", 3600)));
        String payload = body.get("channelName") + ":" + body.get("uid") + ":" + body.get("role") + ":" + expireAt;
        Map<String, Object> data = new HashMap<>();
        data.put("token", Base64.getEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + "." + md5(RTC_SECRET + payload));
        data.put("expireAt", expireAt);
        return ok(data);
    }

    /** Whether the token was issued here for this channel, uid and role, and is still valid. */
    public boolean verifyRtcToken(String token, String channelName, int uid, int role) {
        String[] parts = String.valueOf(token).split("\\.");
        if (parts.length != 2) {
            return false;
        }
        String payload = new String(Base64.getDecoder().decode(parts[0]), StandardCharsets.UTF_8);
        String[] fields = payload.split(":");
        return md5(RTC_SECRET + payload).equals(parts[1]) && fields.length == 4 && fields[0].equals(channelName)
                && fields[1].equals(String.valueOf(uid)) && fields[2].equals(String.valueOf(role))
                && Long.parseLong(fields[3]) > System.currentTimeMillis() / 1000;
    }

    public synchronized int roleBindCount() {
        return roleBinds;
    }

    private Map<String, Object> createOrder(Map<String, Object> body) throws IOException {
        Map<String, Object> goods = GOODS.get(str(body, "goodsId"));
        if (goods == null) {
            return error(30001, "商品不存在");
        }
        Map<String, Object> biz = new LinkedHashMap<>();
        biz.put("out_trade_no", "T" + System.nanoTime());
        biz.put("total_amount", goods.get("price"));
        biz.put("subject", goods.get("name"));
        String orderInfo = "app_id=2021000000000000&biz_content=" + java.net.URLEncoder.encode(MAPPER.writeValueAsString(biz), "UTF-8")
                + "&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + System.currentTimeMillis() / 1000;
        // The order string names sign_type RSA2, which in Alipay's public app-pay protocol means
        // an RSA-SHA256 signature made with the merchant's private key and encoded in base64. This
        // stub does not do that: it appends the lowercase MD5 hex of the unsigned string as the
        // sign value.
        return ok(Collections.singletonMap("orderInfo", orderInfo + "&sign=" + md5(orderInfo)));
    }

    /**
     * Anti-addiction payment limits: an unverified user may not pay (payId 10054), a minor only up
     * to MINOR_PAY_LIMIT at once.
     */
    private Map<String, Object> payCheck(Map<String, Object> body) {
        Map<String, Object> account = accounts.get(str(body, "uniqueId"));
        if (account == null) {
            return error(40004, "用户不存在");
        }
        Map<String, Object> alert = null;
        if (!Boolean.TRUE.equals(account.get("isRealName"))) {
            alert = alert("实名认证", "根据国家规定，未实名认证的用户无法充值", 0);
            alert.put("payId", 10054);
        } else if (!isAdult(account) && Double.parseDouble(String.valueOf(body.get("amount"))) > MINOR_PAY_LIMIT) {
            alert = alert("防沉迷提醒", "未成年人单笔充值不得超过50元", 2);
            alert.put("payId", 10055);
        }
        if (alert != null) {
            alert.put("from", 1);
        }
        return ok(alert == null ? new HashMap<>() : Collections.singletonMap("alertInfo", alert));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> postLog(Map<String, Object> body) {
        Object list = body.get("logs");
        if (!(list instanceof List) || body.get("gameId") == null || body.get("deviceId") == null) {
            return error(40000, "日志参数错误");
        }
        for (Object item : (List<Object>) list) {
            Map<String, Object> log = new HashMap<>((Map<String, Object>) item);
            log.put("gameId", body.get("gameId"));
            log.put("deviceId", body.get("deviceId"));
            log.put("uniqueId", body.get("uniqueId"));
            logs.add(log);
        }
        return ok(Collections.singletonMap("result", true));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * MD5 of the body's plain values sorted by key as k=v joined with &, as the SDK signs them.
     */
    private static String sign(Map<String, Object> body) {
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(body).entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                plain.append(plain.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(value);
            }
        }
        return md5(plain.toString());
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("meta", meta(0, "成功"));
        answer.put("data", data);
        return answer;
    }

    static Map<String, Object> error(int code, String message) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("meta", meta(code, message));
        return answer;
    }

    private static Map<String, Object> meta(int code, String message) {
        Map<String, Object> meta = new HashMap<>();
        meta.put("errCode", code);
        meta.put("message", message);
        return meta;
    }

    static String str(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    private static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * A 200 KB file whose bytes follow from its name.
     */
    private static void sendFile(HttpExchange exchange, String name) throws IOException {
        byte[] bytes = new byte[200 * 1024];
        new java.util.Random(name.hashCode()).nextBytes(bytes);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
