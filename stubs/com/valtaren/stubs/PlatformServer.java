// Stand-in for the platform server (HttpConstants.base) and the log server (HttpConstants.exceptionBase), which
// cannot be had here. Written from the SDK's client code (UriHelper, the activities, HttpTool): it serves both on
// 127.0.0.1, keeps its state in memory, computes every answer from what it is sent, and refuses a wrong sign.
// Its RSA private key matches the public key in RSA. It is a billing stand-in too: the order page answers unpaid
// unless a test's own call (setOrdersPaid) says otherwise; a test's setFailing makes every answer an HTTP 500.
// start() points the system properties "valtaren.server" and "valtaren.log.server", which HttpConstants reads, at it.
package com.valtaren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformServer {
    private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBALCop1ejKXzZsy1fv8aEnNYMjdNONMAg5CmmBEmn/3O09/nLU/B6R2Ehw+R71rDVcdirZ47ZwwCRCA+w+V8vKZGKsKSkmhS0WJI3IZBPEJtAork6zSb74IIWGhUDQeE3KujhFvUy9BeNABuUHdmTEC8cYo+jYuIF6pzLwOaQ3wcFAgMBAAECgYApSQDyxjrn5qitLfdPmaZdj8mFXH2PeSBZa2cNH6nfjKd3RUF0rd8IoC97skVWRku46zXkeJfOBhbwM9fTmt4Hte3CKGYNQthXv4jXwZ13AWrA7G1FBu2bqSqqT0OwrSYS5ZMm2OUPFVyO/bLpG3PpfRC3hRELayxEFLHxD8s9cQJBAMn3BXRRS6Kly/jcdWS0C+SsztuKz1kFm5x6NHEZjcFah4nvmbLh8WvvZ6xxhy08LfC1FamPIx42N+DTCRbq0McCQQDf7F2hrBvkNTz8RWJpo56wPUfrn+tjsmhmqi6hCJHCDZ8fj3LVP/J5ZBGrVdPLs/a5cm5QEJQcun2jn+EOxnXTAkAZCev+MLn8zytLjiFru7qhvh7jLwFn2v8g1jG8N9vQNeYJ3s+iUsq4g/TJd0W4APb9GaY24E0NSNGCqQc+dRwvAkEA3wjydf8UxOiWNvvxOyGDBS30vefKsMHaJTArQ7BiZjPlI61hBrEsFecrhkn1rHczL6Gf6NWqgTbrv5eWtn3MiwJBAKG5a3k7VaCE+LASmS9Cz+MIhMFWSdudwqtJ9x9g6x2JD8So2FMLlqmA/Z3tS6yscpKzDlT6tt9qx/0V8rRWv2Q=";
    private static final String SRC = "rksgame_phone";
    private static final String[] PAY_TYPES = {"GASH會員", "點數卡", "信用卡"};
    private static final String[][] PAY_SUB_TYPES = {{"台灣GASH", "香港GASH"}, {"GASH點數卡", "MyCard點數卡"}, {"VISA", "MasterCard"}};
    private static PlatformServer instance;

    public static class Account {
        public String account, pwd, email, uid, type, token;
    }

    // settings answered by /pay/version, /oauth/get_service and /activity/url
    public int monthcard = 1, quickRecharge = 1, hotActivity = 1;
    public String gmEmail = "gm@valtaren-support.example";
    public final String base;
    public final Map<String, Account> accounts = new HashMap<String, Account>(); // by account (FB accounts by FB id)
    public final List<String> resetMails = new ArrayList<String>();
    public final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
    public final List<Map<String, String>> crashReports = new ArrayList<Map<String, String>>();
    public final List<String> statLines = new ArrayList<String>();
    private boolean ordersPaid, failing;
    private int nextUid = 10000;
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    private PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    /** starts the stand-in once and points HttpConstants at it (before HttpConstants is loaded) */
    public static synchronized PlatformServer start() throws IOException {
        if (instance == null) {
            instance = new PlatformServer();
            System.setProperty("valtaren.server", instance.base);
            System.setProperty("valtaren.log.server", instance.base);
        }
        return instance;
    }

    /** a test's own call: orders created from now on are paid */
    public synchronized void setOrdersPaid(boolean paid) {
        ordersPaid = paid;
    }

    /** a test's own call: from now on every request fails with HTTP 500 and a JSON body */
    public synchronized void setFailing(boolean failing) {
        this.failing = failing;
    }

    public synchronized Account account(String account) {
        return accounts.get(account);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), f);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), f);
        String path = ex.getRequestURI().getPath();
        JSONObject answer;
        try {
            if (path.equals("/order/create")) {
                ex.getResponseHeaders().add("Location", createOrder(f));
                ex.sendResponseHeaders(302, -1);
                ex.close();
                return;
            }
            answer = failing ? result(9, "server error", null) : answer(path, f);
        } catch (Exception e) {
            answer = result(9, "server error: " + e, null);
        }
        byte[] body = (answer == null ? "ok" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", answer == null ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(failing ? 500 : 200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject answer(String path, Map<String, String> f) throws Exception {
        switch (path) {
            case "/pay/version":
                return result(0, "ok", new JSONObject().put("monthcard", monthcard).put("quick_recharge", quickRecharge)
                        .put("hot_activity", hotActivity).put("url", base + "/activity/page"));
            case "/activity/url":
                return result(0, "ok", base + "/activity/page");
            case "/oauth/get_service":
                return result(0, gmEmail, null);
            case "/oauth/register":
                return register(f, null);
            case "/oauth/login":
                return login(f);
            case "/oauth/guest/login":
                return guestLogin(f);
            case "/oauth/fb_login":
                return fbLogin(f, null);
            case "/oauth/bind_guest":
            case "/oauth/bind_fb":
                Account guest = guest(f);
                if (guest == null) {
                    return result(1, "遊客帳號不存在", null);
                }
                return path.equals("/oauth/bind_guest") ? register(f, guest) : fbLogin(f, guest);
            case "/oauth/change_pwd":
                return changePwd(f);
            case "/oauth/find_pwd":
                return findPwd(f);
            case "/pay/list":
                return payList(f);
            case "/product/list":
                return productList(f);
            case "/error/content":
                crashReports.add(f);
                return result(0, "ok", null);
            case "/data/upload":
                Collections.addAll(statLines, f.get("data").split("\n"));
                return result(0, "ok", null);
            case "/pay/success":
                return null;
            default:
                return result(404, "no such api: " + path, null);
        }
    }

    // register, or (guest != null) bind that guest to a new member account
    private JSONObject register(Map<String, String> f, Account guest) throws Exception {
        Map<String, String> signed = new HashMap<String, String>();
        if (guest != null) {
            signed.put("guest_pwd", guest.pwd);
        }
        if (!signOk(f, signed, "gid", "account", "pwd", "time", "from", "v", "email", "channel", "guest_account")) {
            return result(3, "簽名錯誤", null);
        }
        if (accounts.containsKey(f.get("account"))) {
            return result(1, "帳號已存在", null);
        }
        Account a = guest != null ? guest : newAccount();
        accounts.remove(a.account);
        a.account = f.get("account");
        a.pwd = decrypt(f.get("pwd"));
        a.email = f.get("email");
        a.type = "2";
        accounts.put(a.account, a);
        return result(0, "ok", userContent(a).put("email", a.email));
    }

    private JSONObject login(Map<String, String> f) throws Exception {
        Account a = accounts.get(f.get("account"));
        Map<String, String> signed = new HashMap<String, String>();
        signed.put("pwd", a == null ? "" : a.pwd);
        if (a == null || a.pwd == null || !signOk(f, signed, "gid", "account", "time", "from", "v", "email", "channel")) {
            return result(1, "帳號或密碼錯誤", null);
        }
        a.token = token();
        return result(0, "ok", userContent(a).put("email", a.email == null ? "" : a.email));
    }

    private JSONObject guestLogin(Map<String, String> f) throws Exception {
        if (!signOk(f, new HashMap<String, String>(), "gid", "time", "from", "v", "channel")) {
            return result(3, "簽名錯誤", null);
        }
        Account a = newAccount();
        a.account = "g" + (100000000 + random.nextInt(900000000));
        a.pwd = "pw" + (1000 + random.nextInt(9000)) + "x" + random.nextInt(10);
        a.type = "1";
        accounts.put(a.account, a);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, privateKey());
        String rkpwd = Base64.getEncoder().encodeToString(cipher.doFinal(a.pwd.getBytes(StandardCharsets.UTF_8)));
        return result(0, "ok", userContent(a).put("rkaccount", a.account).put("rkpwd", rkpwd));
    }

    // Facebook login, or (guest != null) bind that guest to the Facebook account
    private JSONObject fbLogin(Map<String, String> f, Account guest) throws Exception {
        Map<String, String> signed = new HashMap<String, String>();
        if (guest != null) {
            signed.put("guest_pwd", guest.pwd);
        }
        if (!signOk(f, signed, "gid", "account", "access_token", "time", "from", "v", "channel", "guest_account")) {
            return result(3, "簽名錯誤", null);
        }
        String fbId = f.get("account");
        Account a = accounts.get(fbId);
        if (guest != null) {
            if (a != null) {
                return result(1, "此Facebook帳號已綁定", null);
            }
            accounts.remove(guest.account);
            a = guest;
        } else if (a == null) {
            a = newAccount();
        }
        a.account = fbId;
        a.pwd = null;
        a.type = "3";
        a.token = f.get("access_token");
        accounts.put(fbId, a);
        return result(0, "ok", userContent(a).put("rkaccount", a.account));
    }

    private JSONObject changePwd(Map<String, String> f) throws Exception {
        Account a = byUid(f.get("rkuid"));
        if (a == null || a.token == null || !a.token.equals(f.get("token"))) {
            return result(2, "登入已失效", null);
        }
        Map<String, String> signed = new HashMap<String, String>();
        signed.put("token", a.token);
        if (!signOk(f, signed, "rkuid", "time", "from", "pwd", "newpwd", "v")) {
            return result(3, "簽名錯誤", null);
        }
        if (!decrypt(f.get("pwd")).equals(a.pwd)) {
            return result(1, "舊密碼錯誤", null);
        }
        a.pwd = decrypt(f.get("newpwd"));
        return result(0, "ok", null);
    }

    private JSONObject findPwd(Map<String, String> f) {
        Account a = accounts.get(f.get("account"));
        if (a == null || a.email == null || !a.email.equalsIgnoreCase(f.get("email"))) {
            return result(1, "帳號與電子郵件不符", null);
        }
        resetMails.add(a.email);
        return result(0, "ok", null);
    }

    private JSONObject payList(Map<String, String> f) {
        String[] names = "1".equals(f.get("plisttype")) ? PAY_SUB_TYPES[Integer.parseInt(f.get("plistindex"))] : PAY_TYPES;
        return result(0, "ok", new JSONArray(java.util.Arrays.asList(names)));
    }

    private JSONObject productList(Map<String, String> f) throws Exception {
        JSONArray products = new JSONArray();
        int[] amounts = {150, 300, 1000};
        for (int amount : amounts) {
            products.put(new JSONObject().put("pid", "p" + f.get("ptype1") + f.get("ptype2") + "_" + amount)
                    .put("pdesc", PAY_SUB_TYPES[Integer.parseInt(f.get("ptype1"))][Integer.parseInt(f.get("ptype2"))] + " " + amount + "點")
                    .put("amount", String.valueOf(amount)));
        }
        return result(0, "ok", products);
    }

    // the pay page: records the order and sends the browser on to the result URL
    private String createOrder(Map<String, String> f) throws Exception {
        Account a = byUid(f.get("rkuid"));
        if (a == null || a.token == null || !a.token.equals(f.get("token"))) {
            return base + "/pay/success?e=" + URLEncoder.encode("登入已失效", "UTF-8") + "&rc=1";
        }
        f.put("oid", String.valueOf(System.currentTimeMillis() * 100 + orders.size()));
        f.put("paid", String.valueOf(ordersPaid));
        orders.add(f);
        if (!ordersPaid) {
            return base + "/pay/success?e=" + URLEncoder.encode("尚未付款", "UTF-8") + "&rc=2";
        }
        return base + "/pay/success?oid=" + f.get("oid") + "&rc=0";
    }

    // the client's sign: MD5 of the sorted key=value pairs joined with "&", device as sent
    private boolean signOk(Map<String, String> f, Map<String, String> signed, String... keys) throws Exception {
        List<String> pairs = new ArrayList<String>();
        for (String key : keys) {
            if (f.containsKey(key)) {
                pairs.add(key + "=" + f.get(key));
            }
        }
        for (Map.Entry<String, String> e : signed.entrySet()) {
            pairs.add(e.getKey() + "=" + e.getValue());
        }
        pairs.add("src=" + SRC);
        pairs.add("device=" + f.get("device"));
        Collections.sort(pairs);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(String.join("&", pairs).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString().equals(f.get("sign"));
    }

    private Account guest(Map<String, String> f) {
        Account guest = accounts.get(f.get("guest_account"));
        return guest != null && "1".equals(guest.type) ? guest : null;
    }

    private Account newAccount() {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        return a;
    }

    private Account byUid(String uid) {
        for (Account a : accounts.values()) {
            if (a.uid.equals(uid)) {
                return a;
            }
        }
        return null;
    }

    private JSONObject userContent(Account a) throws Exception {
        a.token = a.token == null ? token() : a.token;
        return new JSONObject().put("rkuid", a.uid).put("userType", a.type).put("token", a.token);
    }

    private String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey());
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static PrivateKey privateKey() throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
    }

    private static JSONObject result(int rc, String msg, Object content) {
        try {
            JSONObject json = new JSONObject().put("rc", rc).put("msg", msg);
            return content == null ? json : json.put("content", content);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }
}
