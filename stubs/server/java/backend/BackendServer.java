// Stand-in for the app's backend server: its HTTP API served from in-memory demo data (seed.json).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

/**
 * Replacement for the app's backend. Every API reply is HTTP 200 JSON:
 * {"success":true,"result":...} or {"success":false,"error":{"code","desc","extDesc"}}.
 * Requests are GETs with all parameters in the query (uploads: multipart POST, part "image";
 * login and password change: multipart POST whose text fields carry the passwords);
 * an optional leading "/v<digits>" segment (API version) is ignored.
 * Lists in the seed are kept newest first; new rows are put in front.
 */
public class BackendServer {
    public static final int DEFAULT_PORT = 8090;

    private static final String AUTH_ERROR = "AUTH-1002";
    private static final int[] PALETTE = {0xF4B6C2, 0xF7D6A8, 0xB8E0D2, 0xA8C8F0, 0xD5B8F0, 0xF0E6A8, 0xC2E0A8, 0xE0B8B8};

    private static BackendServer running;

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final KeyPair keyPair;
    private final String publicKey;
    private final String seedText;

    // state; reset() rebuilds it
    private JSONObject db;
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Set<String> seededImages = new HashSet<String>();
    private final Map<String, byte[]> pngCache = new HashMap<String, byte[]>();
    private byte[] apkBytes;
    private long nextId;

    /** Starts the server on port, or returns the one already running. */
    public static synchronized BackendServer start(int port) {
        if (running == null) {
            try {
                running = new BackendServer(port);
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in cannot start on port " + port, e);
            }
        }
        return running;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer server = start(port);
        System.out.println("Backend stand-in listening on " + server.base);
        Thread.currentThread().join();
    }

    private BackendServer(int port) throws Exception {
        base = "http://127.0.0.1:" + port;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
        publicKey = Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());

        InputStream in = BackendServer.class.getResourceAsStream("/seed.json");
        if (in == null)
            throw new IOException("seed.json is not on the class path");
        seedText = new String(readAll(in), StandardCharsets.UTF_8);
        reset();

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                BackendServer.this.handle(exchange);
            }
        });
        http.start();
    }

    /** Drops every change and uploaded image and reloads seed.json. */
    public synchronized void reset() {
        try {
            seededImages.clear();
            uploads.clear();
            db = (JSONObject) absolute(new JSONObject(seedText));
            nextId = 100001;
        } catch (JSONException e) {
            throw new IllegalStateException("bad seed.json", e);
        }
    }

    /** The stored rows of one seed.json table (live), for tests to read or set up what the server holds. */
    public synchronized JSONArray table(String name) throws JSONException {
        return db.getJSONArray(name);
    }

    /** One stored seed.json record (live), such as "version" or "shop". */
    public synchronized JSONObject record(String name) throws JSONException {
        return db.getJSONObject(name);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        synchronized (BackendServer.class) {
            if (running == this)
                running = null;
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** A business error: sent as success=false with this code and desc. */
    private static final class Fail extends Exception {
        final String code;

        Fail(String code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getRawPath().replaceFirst("^/v\\d+(?=/)", "");
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            synchronized (this) {
                reply = serve(path, params, body, contentType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = jsonReply(error("SYS-500", String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply serve(String path, Map<String, String> p, byte[] body, String contentType)
            throws IOException, JSONException {
        if (path.startsWith("/img/"))
            return image(path.substring(5));
        if (path.startsWith("/page/"))
            return page(path.substring(6));
        if (path.startsWith("/apk/"))
            return apk(path.substring(5));

        // passwords are read from the form body only, never from the address
        p.keySet().removeAll(Arrays.asList("password", "oldPassword", "newPassword"));
        Multipart.Part image = null;
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            for (Multipart.Part part : Multipart.parse(body, contentType)) {
                if (part.name.equals("image"))
                    image = part;
                else if (part.filename.isEmpty())
                    p.put(part.name, new String(part.data, StandardCharsets.UTF_8));
            }
        }
        try {
            return jsonReply(new JSONObject().put("success", true).put("result", api(path, p, image)));
        } catch (Fail f) {
            return jsonReply(error(f.code, f.getMessage()));
        }
    }

    private static JSONObject error(String code, String desc) {
        try {
            JSONObject err = new JSONObject().put("code", code).put("desc", desc).put("extDesc", "");
            return new JSONObject().put("success", false).put("error", err);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply jsonReply(JSONObject json) {
        return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery == null)
            return params;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- files: images, pages, apk

    private Reply image(String name) throws IOException {
        byte[] data = uploads.get(name);
        if (data != null)
            return new Reply(200, contentTypeOf(name), data);
        if (!seededImages.contains(name))
            return notFound();
        data = pngCache.get(name);
        if (data == null) {
            // a solid-colour square stands for every seeded picture
            BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
            int rgb = PALETTE[(name.hashCode() & 0x7fffffff) % PALETTE.length];
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++)
                    img.setRGB(x, y, rgb);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            data = out.toByteArray();
            pngCache.put(name, data);
        }
        return new Reply(200, "image/png", data);
    }

    private Reply page(String name) throws IOException {
        InputStream in = name.matches("[A-Za-z0-9._-]+") ? BackendServer.class.getResourceAsStream("/page/" + name) : null;
        if (in == null)
            return notFound();
        return new Reply(200, "text/html; charset=utf-8", readAll(in));
    }

    private Reply apk(String name) throws IOException, JSONException {
        if (!db.getJSONObject("version").getString("versionURL").equals(base + "/apk/" + name))
            return notFound();
        if (apkBytes == null) {
            // only a download to fetch; it is not an installable package
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write("Demo download served by the backend stand-in.\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            apkBytes = out.toByteArray();
        }
        return new Reply(200, "application/vnd.android.package-archive", apkBytes);
    }

    private static String contentTypeOf(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        return type != null ? type : "application/octet-stream";
    }

    /** Keeps an uploaded image in memory and returns the URL that serves it. */
    private String storeUpload(Multipart.Part image) throws Fail {
        if (image == null || image.data == null || image.data.length == 0)
            throw new Fail("SYS-1002", "请选择图片");
        String name = "up" + newId() + "_" + image.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(name, image.data);
        return base + "/img/" + name;
    }

    /** Makes seed paths (/img/, /page/, /apk/) full URLs on this server and notes seeded image names. */
    private Object absolute(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject obj = (JSONObject) value;
            Iterator<String> keys = obj.keys();
            List<String> names = new ArrayList<String>();
            while (keys.hasNext())
                names.add(keys.next());
            for (String key : names)
                obj.put(key, absolute(obj.get(key)));
        } else if (value instanceof JSONArray) {
            JSONArray arr = (JSONArray) value;
            for (int i = 0; i < arr.length(); i++)
                arr.put(i, absolute(arr.get(i)));
        } else if (value instanceof String) {
            String s = (String) value;
            if (s.startsWith("/img/"))
                seededImages.add(s.substring(5));
            if (s.startsWith("/img/") || s.startsWith("/page/") || s.startsWith("/apk/"))
                return base + s;
        }
        return value;
    }

    // ---------------------------------------------------------------- API routing

    private Object api(String path, Map<String, String> p, Multipart.Part image) throws Fail, JSONException {
        switch (path) {
            // account and device
            case "/common/sys/getPublicKey":
                return publicKey;
            case "/device/registerDevice":
                return registerDevice(p);
            case "/doctor/common/login":
                return login(p);
            case "/auth/token/checkToken":
                return checkToken(p);
            case "/doctor/common/info":
                return accountInfo(account(p));
            case "/doctor/common/getImInfo":
                return pick(account(p), "doctorImToken", "doctorImId");
            case "/doctor/common/logout":
                account(p).put("accessToken", "");
                return JSONObject.NULL;
            case "/merchant/common/updatePwd":
                return updatePassword(p);
            case "/common/sys/checkVersion":
                return pick(db.getJSONObject("version"), "versionNO", "versionURL", "isForced");
            case "/common/sys/feedback":
                return feedback(p);
            // home
            case "/advert/common/list":
                return adverts(p);
            case "/scan/common/getType":
                account(p);
                return scanType(arg(p, "scanData"));
            // shop
            case "/shop/common/info":
                account(p);
                return pick(db.getJSONObject("shop"), "shopId", "shopName", "shopImg", "linkman", "shopAddr",
                        "fixedPhone", "mobilePhone");
            case "/shop/common/imgList":
                account(p);
                return db.getJSONObject("shop").getJSONArray("pictures");
            // customers
            case "/customer/common/list":
                account(p);
                return customerList(p);
            case "/customer/common/detail":
                account(p);
                return customerDetail(arg(p, "customerId"));
            case "/customer/relation/auth/info":
                account(p);
                return authInfo(arg(p, "authCode"));
            case "/customer/relation/auth/add":
                account(p);
                return addCustomer(arg(p, "authCode"), arg(p, "userId"));
            case "/customer/relation/delete":
                account(p);
                db.getJSONArray("customers").remove(indexOf(db.getJSONArray("customers"), "customerId",
                        customer(arg(p, "customerId"))));
                return JSONObject.NULL;
            case "/customer/relation/remark":
                account(p);
                customer(arg(p, "customerId")).put("remark", arg(p, "remark"));
                return JSONObject.NULL;
            // group messages and chat
            case "/message/msg/add":
                account(p);
                return sendGroupMessage(arg(p, "content"), arg(p, "customerIds"));
            case "/message/msg/list":
                account(p);
                return page(db.getJSONArray("groupMessages"), p);
            case "/message/chat/listUserSender":
                account(p);
                return chatSenders(p);
            case "/message/chat/listChat":
                account(p);
                return unseenChat(arg(p, "userId"), p);
            case "/message/chat/sendChat":
                account(p);
                return sendChat(p, image);
            // coupons
            case "/coupon/verify/list":
                account(p);
                return verifyList(p);
            case "/coupon/verify/info":
                account(p);
                return verifyInfo(arg(p, "verifyCode"));
            case "/coupon/verify/use":
                account(p);
                return useCoupon(arg(p, "takeId"));
            case "/coupon/verify/ticket":
                account(p);
                return verifyTicket(arg(p, "takeIds"), image);
            case "/coupon/common/list":
                account(p);
                return couponList(p);
            case "/coupon/common/detail":
                account(p);
                return couponDetail(coupon(arg(p, "couponId")));
            case "/coupon/award/ticket":
                account(p);
                return awardTicket(coupon(arg(p, "couponId")), image);
            case "/coupon/award/ticketList":
                account(p);
                return page(coupon(arg(p, "couponId")).getJSONArray("bills"), p);
            // comments and products
            case "/commodity/comment/list":
                account(p);
                return commentList(p);
            case "/commodity/comment/echo":
                account(p);
                return replyComment(arg(p, "commentId"), arg(p, "echoContent"));
            case "/commodity/common/list":
                account(p);
                return productList(p);
            // appointments
            case "/shop/appointment/list":
                account(p);
                return appointmentList(p);
            case "/shop/appointment/confirm":
                account(p);
                appointment(arg(p, "id")).put("status", 1);
                return JSONObject.NULL;
            case "/shop/appointment/delete":
                account(p);
                db.getJSONArray("appointments").remove(indexOf(db.getJSONArray("appointments"), "id",
                        appointment(arg(p, "id"))));
                return JSONObject.NULL;
            default:
                throw new Fail("SYS-404", "接口不存在：" + path);
        }
    }

    // ---------------------------------------------------------------- account and device

    /** The account that owns the request's accessToken; AUTH-1002 when unknown or logged out. */
    private JSONObject account(Map<String, String> p) throws Fail, JSONException {
        JSONObject acc = find(db.getJSONArray("accounts"), "accessToken", arg(p, "accessToken"));
        if (acc == null || arg(p, "accessToken").isEmpty())
            throw new Fail(AUTH_ERROR, "登录已失效，请重新登录");
        return acc;
    }

    private JSONObject accountInfo(JSONObject acc) throws JSONException {
        JSONObject shop = db.getJSONObject("shop");
        JSONObject info = pick(acc, "roleName", "userName", "photo", "account", "accessToken", "doctorId", "mobile",
                "doctorImToken", "doctorImId");
        return info.put("shopId", shop.getString("shopId")).put("shopName", shop.getString("shopName"))
                .put("shopImg", shop.getString("shopImg")).put("cityId", shop.getString("cityId"));
    }

    private Object registerDevice(Map<String, String> p) throws JSONException {
        JSONObject device = new JSONObject();
        for (String key : new String[]{"deviceId", "appVersion", "channel", "imsi", "netType", "model"})
            device.put(key, arg(p, key));
        device.put("registerTime", now());
        db.getJSONObject("devices").put(arg(p, "deviceId"), device);
        return JSONObject.NULL;
    }

    private Object login(Map<String, String> p) throws Fail, JSONException {
        JSONObject acc = find(db.getJSONArray("accounts"), "account", arg(p, "account"));
        if (acc == null || !decrypt(arg(p, "password")).equals(acc.getString("password")))
            throw new Fail("USER-1001", "账号或密码错误");
        // one token per account: a new login ends the previous session
        acc.put("accessToken", UUID.randomUUID().toString().replace("-", ""));
        return accountInfo(acc);
    }

    private Object checkToken(Map<String, String> p) throws Fail, JSONException {
        if (!account(p).getString("doctorId").equals(arg(p, "doctorId")))
            throw new Fail(AUTH_ERROR, "登录已失效，请重新登录");
        return JSONObject.NULL;
    }

    private Object updatePassword(Map<String, String> p) throws Fail, JSONException {
        JSONObject acc = account(p);
        if (!decrypt(arg(p, "oldPassword")).equals(acc.getString("password")))
            throw new Fail("USER-1002", "原密码错误");
        String newPassword = decrypt(arg(p, "newPassword"));
        if (newPassword.isEmpty())
            throw new Fail("USER-1004", "新密码不能为空");
        acc.put("password", newPassword);
        return JSONObject.NULL;
    }

    /** RSA/ECB/PKCS1Padding, Base64 ciphertext of the UTF-8 text. */
    private String decrypt(String base64) throws Fail {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail("USER-1003", "密码解密失败");
        }
    }

    private Object feedback(Map<String, String> p) throws Fail, JSONException {
        JSONObject acc = account(p);
        if (arg(p, "opinion").trim().isEmpty())
            throw new Fail("SYS-1001", "请填写反馈内容");
        db.getJSONArray("feedback").put(new JSONObject().put("account", acc.getString("account"))
                .put("opinion", arg(p, "opinion")).put("time", now()));
        return JSONObject.NULL;
    }

    // ---------------------------------------------------------------- home, shop

    private Object adverts(Map<String, String> p) throws JSONException {
        JSONArray ads = db.getJSONArray("adverts");
        JSONArray out = new JSONArray();
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            if (arg(p, "advertNo").isEmpty() || ad.getString("advertNo").equals(arg(p, "advertNo")))
                out.put(pick(ad, "id", "imgUrl", "advertName", "detailUrl", "advertStyle", "advertTime"));
        }
        return out;
    }

    private Object scanType(String scanData) throws Fail, JSONException {
        if (!scanData.isEmpty() && find(db.getJSONArray("users"), "authCode", scanData) != null)
            return new JSONObject().put("type", "USERCODE");
        if (!scanData.isEmpty() && find(db.getJSONArray("takes"), "verifyCode", scanData) != null)
            return new JSONObject().put("type", "COUPON");
        throw new Fail("SCAN-1001", "无法识别的二维码");
    }

    // ---------------------------------------------------------------- customers

    private JSONObject user(String userId) throws JSONException {
        return find(db.getJSONArray("users"), "userId", userId);
    }

    private JSONObject customer(String customerId) throws Fail, JSONException {
        JSONObject c = find(db.getJSONArray("customers"), "customerId", customerId);
        if (c == null)
            throw new Fail("CUST-1001", "客户不存在");
        return c;
    }

    /** The remark if the user is a customer with one, else the nickname. */
    private String displayName(String userId) throws JSONException {
        JSONObject c = find(db.getJSONArray("customers"), "userId", userId);
        if (c != null && !c.getString("remark").trim().isEmpty())
            return c.getString("remark");
        JSONObject u = user(userId);
        return u == null ? "" : u.getString("nickName");
    }

    private JSONObject customerRow(JSONObject c) throws JSONException {
        JSONObject u = user(c.getString("userId"));
        return new JSONObject().put("customerId", c.getString("customerId")).put("userId", c.getString("userId"))
                .put("nickName", u.getString("nickName")).put("remark", c.getString("remark"))
                .put("icon", u.getString("icon")).put("mobile", u.getString("mobile"))
                .put("spell", u.getString("spell")).put("tagIds", u.getJSONArray("tagIds"));
    }

    private Object customerList(Map<String, String> p) throws JSONException {
        String keyWord = arg(p, "keyWord").trim();
        JSONArray customers = db.getJSONArray("customers");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < customers.length(); i++) {
            JSONObject row = customerRow(customers.getJSONObject(i));
            if (keyWord.isEmpty() || row.getString("nickName").contains(keyWord)
                    || row.getString("remark").contains(keyWord) || row.getString("mobile").contains(keyWord))
                rows.put(row);
        }
        return page(rows, p);
    }

    private Object customerDetail(String customerId) throws Fail, JSONException {
        JSONObject c = customer(customerId);
        JSONObject u = user(c.getString("userId"));
        JSONObject detail = pick(u, "userId", "icon", "nickName", "mobile", "age", "gender", "cityName");
        JSONArray records = u.getJSONArray("recordList");
        JSONArray latest = new JSONArray();
        for (int i = 0; i < records.length() && i < 3; i++) // the detail screen has three rows
            latest.put(records.get(i));
        return detail.put("customerId", customerId).put("remark", c.getString("remark")).put("recordList", latest);
    }

    /** A user found by auth code who is not yet a customer of the shop. */
    private JSONObject userByAuthCode(String authCode) throws Fail, JSONException {
        JSONObject u = authCode.isEmpty() ? null : find(db.getJSONArray("users"), "authCode", authCode);
        if (u == null)
            throw new Fail("CUST-1002", "无效的用户码");
        if (find(db.getJSONArray("customers"), "userId", u.getString("userId")) != null)
            throw new Fail("CUST-1003", "该用户已是本店客户");
        return u;
    }

    private Object authInfo(String authCode) throws Fail, JSONException {
        return pick(userByAuthCode(authCode), "userId", "icon", "nickName", "mobile", "age", "gender", "cityName");
    }

    private Object addCustomer(String authCode, String userId) throws Fail, JSONException {
        JSONObject u = userByAuthCode(authCode);
        if (!u.getString("userId").equals(userId))
            throw new Fail("CUST-1002", "无效的用户码");
        JSONObject c = new JSONObject().put("customerId", newId()).put("userId", userId).put("remark", "");
        db.getJSONArray("customers").put(c);
        return customerRow(c);
    }

    // ---------------------------------------------------------------- group messages, chat

    private Object sendGroupMessage(String content, String customerIds) throws Fail, JSONException {
        if (content.trim().isEmpty())
            throw new Fail("MSG-1001", "请填写消息内容");
        JSONArray customers = db.getJSONArray("customers");
        JSONArray receivers = new JSONArray();
        for (int i = 0; i < customers.length(); i++) {
            JSONObject c = customers.getJSONObject(i);
            // "id1,id2," names the receivers, "" means every customer
            if (customerIds.isEmpty() || ("," + customerIds + ",").contains("," + c.getString("customerId") + ","))
                receivers.put(new JSONObject().put("cid", c.getString("customerId")).put("uid", c.getString("userId"))
                        .put("name", displayName(c.getString("userId"))));
        }
        if (receivers.length() == 0)
            throw new Fail("MSG-1002", "请选择接收消息的客户");
        String title = content.length() > 12 ? content.substring(0, 12) : content;
        JSONObject msg = new JSONObject().put("msgId", newId()).put("msgTitle", title).put("msgContentType", "TEXT")
                .put("msgContent", content).put("sendTime", now()).put("receivers", receivers);
        addFirst(db, "groupMessages", msg);
        return msg;
    }

    /** One row per user who chatted with the shop, most recent first. */
    private Object chatSenders(Map<String, String> p) throws JSONException {
        JSONArray chats = db.getJSONArray("chats");
        Map<String, JSONObject> senders = new LinkedHashMap<String, JSONObject>();
        for (int i = 0; i < chats.length(); i++) {
            JSONObject chat = chats.getJSONObject(i);
            String userId = chat.getString("userId");
            JSONObject row = senders.get(userId);
            if (row == null) {
                JSONObject u = user(userId);
                String last = chat.getString("msgContentType").equals("IMG") ? "[图片]" : chat.getString("content");
                row = new JSONObject().put("senderId", userId).put("senderName", displayName(userId))
                        .put("senderIcon", u == null ? "" : u.getString("icon")).put("messageCount", 0)
                        .put("lastSendTime", chat.getString("sendTime")).put("lastContent", last);
                senders.put(userId, row);
            }
            if (!chat.getBoolean("fromShop") && !chat.getBoolean("seen"))
                row.put("messageCount", row.getInt("messageCount") + 1);
        }
        return page(new JSONArray(senders.values()), p);
    }

    /** Customer-to-shop messages the shop has not fetched yet, newest first; they count as seen after this. */
    private Object unseenChat(String userId, Map<String, String> p) throws JSONException {
        JSONArray chats = db.getJSONArray("chats");
        JSONArray unseen = new JSONArray();
        for (int i = 0; i < chats.length(); i++) {
            JSONObject chat = chats.getJSONObject(i);
            if (chat.getString("userId").equals(userId) && !chat.getBoolean("fromShop") && !chat.getBoolean("seen"))
                unseen.put(chat);
        }
        JSONArray pageRows = page(unseen, p);
        JSONArray out = new JSONArray();
        String shopId = db.getJSONObject("shop").getString("shopId");
        String userName = displayName(userId);
        for (int i = 0; i < pageRows.length(); i++) {
            JSONObject chat = pageRows.getJSONObject(i);
            chat.put("seen", true);
            out.put(pick(chat, "id", "content", "msgContentType", "sendTime").put("msgUserId", userId)
                    .put("msgUserName", userName).put("shopId", shopId).put("type", "USER"));
        }
        return out;
    }

    private Object sendChat(Map<String, String> p, Multipart.Part image) throws Fail, JSONException {
        String userId = arg(p, "userId");
        if (userId.isEmpty() || user(userId) == null)
            throw new Fail("CHAT-1001", "用户不存在");
        String content;
        if (arg(p, "contentType").equals("IMG")) {
            content = storeUpload(image);
        } else {
            content = arg(p, "content");
            if (content.trim().isEmpty())
                throw new Fail("CHAT-1002", "请填写消息内容");
        }
        JSONObject chat = new JSONObject().put("id", newId()).put("userId", userId).put("fromShop", true)
                .put("seen", true).put("msgContentType", arg(p, "contentType").equals("IMG") ? "IMG" : "TEXT")
                .put("content", content).put("sendTime", now());
        addFirst(db, "chats", chat);
        return pick(chat, "id", "content", "msgContentType", "sendTime");
    }

    // ---------------------------------------------------------------- coupons

    private JSONObject coupon(String couponId) throws Fail, JSONException {
        JSONObject c = find(db.getJSONArray("coupons"), "id", couponId);
        if (c == null)
            throw new Fail("COUPON-1000", "优惠券不存在");
        return c;
    }

    /** A verification record (a taken coupon) as the verify list reads it. */
    private JSONObject takeRow(JSONObject take) throws JSONException {
        JSONObject c = find(db.getJSONArray("coupons"), "id", take.getString("couponId"));
        JSONObject u = user(take.getString("userId"));
        JSONObject shop = db.getJSONObject("shop");
        JSONObject row = pick(take, "takeId", "couponId", "userId", "status", "statusName", "takeTime", "verifyCode",
                "verifyTime", "ticketPath", "canTicket", "cantTicketNotice");
        return row.put("couponName", c.getString("title")).put("couponTitle", c.getString("title"))
                .put("nickName", u == null ? "" : u.getString("nickName"))
                .put("shopId", shop.getString("shopId")).put("shopName", shop.getString("shopName"))
                .put("feeValue", c.getString("feeValue")).put("startTime", c.getString("startTime"))
                .put("endTime", c.getString("endTime")).put("needTicket", c.getString("needTicket"))
                .put("couponType", c.getString("type")).put("sourceName", c.getString("sourceName"))
                .put("mark", c.getString("mark")).put("commission", c.getString("commission"));
    }

    private Object verifyList(Map<String, String> p) throws JSONException {
        JSONArray takes = db.getJSONArray("takes");
        JSONArray used = new JSONArray();
        for (int i = 0; i < takes.length(); i++) {
            if (takes.getJSONObject(i).getString("status").equals("USED"))
                used.put(takes.getJSONObject(i));
        }
        JSONArray pageRows = page(used, p);
        JSONArray out = new JSONArray();
        for (int i = 0; i < pageRows.length(); i++)
            out.put(takeRow(pageRows.getJSONObject(i)));
        return out;
    }

    /** A taken coupon that can still be used; the error says why not otherwise. */
    private JSONObject usableTake(String key, String value) throws Fail, JSONException {
        JSONObject take = value.isEmpty() ? null : find(db.getJSONArray("takes"), key, value);
        if (take == null)
            throw new Fail("COUPON-1001", "兑换码无效");
        if (take.getString("status").equals("USED"))
            throw new Fail("COUPON-1002", "该优惠券已使用");
        if (take.getString("status").equals("EXPIRE"))
            throw new Fail("COUPON-1003", "该优惠券已过期");
        return take;
    }

    private Object verifyInfo(String verifyCode) throws Fail, JSONException {
        JSONObject take = usableTake("verifyCode", verifyCode);
        JSONObject c = coupon(take.getString("couponId"));
        JSONObject info = pick(take, "couponId", "status", "statusName", "takeId", "verifyCode", "takeTime");
        return info.put("couponMark", c.getString("mark")).put("couponTitle", c.getString("title"))
                .put("couponType", c.getString("type")).put("startTime", c.getString("startTime"))
                .put("endTime", c.getString("endTime")).put("feeValue", c.getString("feeValue"))
                .put("needTicket", c.getString("needTicket")).put("sourceId", c.getString("sourceId"))
                .put("sourceName", c.getString("sourceName")).put("sourceType", c.getString("sourceType"))
                .put("isExpire", c.getString("isExpire")).put("useRules", c.getJSONArray("useRules"));
    }

    private Object useCoupon(String takeId) throws Fail, JSONException {
        JSONObject take = usableTake("takeId", takeId);
        take.put("status", "USED").put("statusName", "已使用").put("verifyTime", now());
        // the newest verification heads the list
        JSONArray takes = db.getJSONArray("takes");
        takes.remove(indexOf(takes, "takeId", take));
        addFirst(db, "takes", take);
        return pick(take, "takeId", "verifyTime");
    }

    private Object verifyTicket(String takeIds, Multipart.Part image) throws Fail, JSONException {
        List<JSONObject> chosen = new ArrayList<JSONObject>();
        for (String id : takeIds.split(",")) {
            if (id.trim().isEmpty())
                continue;
            JSONObject take = find(db.getJSONArray("takes"), "takeId", id.trim());
            if (take == null || !take.getString("status").equals("USED"))
                throw new Fail("COUPON-1004", "验券记录不存在");
            if (take.getInt("canTicket") == 0)
                throw new Fail("COUPON-1005", take.getString("cantTicketNotice"));
            chosen.add(take);
        }
        if (chosen.isEmpty())
            throw new Fail("COUPON-1004", "请至少选择一条记录");
        String url = storeUpload(image);
        for (JSONObject take : chosen)
            take.put("ticketPath", url);
        return new JSONObject().put("ticketPath", url);
    }

    private Object couponList(Map<String, String> p) throws JSONException {
        JSONArray coupons = db.getJSONArray("coupons");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject c = coupons.getJSONObject(i);
            // "" (or no parameter) means any status / any type
            if ((arg(p, "status").isEmpty() || c.getString("status").equals(arg(p, "status")))
                    && (arg(p, "type").isEmpty() || c.getString("type").equals(arg(p, "type"))))
                rows.put(pick(c, "id", "title", "feeValue", "startTime", "endTime", "status", "type", "needTicket",
                        "sourceName", "isExpire", "mark", "allCount", "takeCount", "limitCount", "commission"));
        }
        return page(rows, p);
    }

    private Object couponDetail(JSONObject c) throws JSONException {
        JSONObject detail = pick(c, "id", "title", "feeValue", "isExpire", "startTime", "endTime", "needTicket",
                "type", "sourceName", "mark", "useRules");
        // a shop coupon, not one taken by a customer: no taker, code or use time
        return detail.put("nickName", "").put("verifyCode", "").put("verifyTime", "")
                .put("shopName", db.getJSONObject("shop").getString("shopName"));
    }

    /** A commission coupon's bill: one more use, its picture kept in the coupon's bill history. */
    private Object awardTicket(JSONObject c, Multipart.Part image) throws Fail, JSONException {
        if (c.getString("isExpire").equals("1"))
            throw new Fail("COUPON-1003", "该优惠券已过期");
        if (c.getInt("takeCount") >= c.getInt("allCount"))
            throw new Fail("COUPON-1006", "优惠券已用完");
        String url = storeUpload(image);
        JSONObject bill = new JSONObject().put("tradeId", newId()).put("tradeTime", now()).put("tradeTicket", url);
        addFirst(c, "bills", bill);
        c.put("takeCount", c.getInt("takeCount") + 1);
        return new JSONObject(bill.toString()).put("takeCount", c.getInt("takeCount"));
    }

    // ---------------------------------------------------------------- comments, products

    private Object commentList(Map<String, String> p) throws JSONException {
        JSONArray pageRows = page(db.getJSONArray("comments"), p);
        JSONArray out = new JSONArray();
        for (int i = 0; i < pageRows.length(); i++) {
            JSONObject comment = pageRows.getJSONObject(i);
            JSONObject row = pick(comment, "id", "commentUserName", "commentUserIcon", "content", "commentTime",
                    "score", "imgList");
            // the app takes any echoList, even an empty one, as "replied": send it only with replies
            if (comment.getJSONArray("echoList").length() > 0)
                row.put("echoList", comment.getJSONArray("echoList"));
            out.put(row);
        }
        return out;
    }

    private Object replyComment(String commentId, String echoContent) throws Fail, JSONException {
        JSONObject comment = find(db.getJSONArray("comments"), "id", commentId);
        if (comment == null)
            throw new Fail("COMMENT-1001", "评论不存在");
        if (echoContent.trim().isEmpty())
            throw new Fail("COMMENT-1002", "请填写回复内容");
        comment.getJSONArray("echoList").put(new JSONObject().put("commentEcho", echoContent).put("echoTime", now()));
        return new JSONObject().put("commentId", commentId).put("commentEcho", echoContent);
    }

    private Object productList(Map<String, String> p) throws JSONException {
        JSONArray products = db.getJSONArray("products");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            if (arg(p, "status").isEmpty() || product.getString("status").equals(arg(p, "status")))
                rows.put(pick(product, "id", "name", "imgUrl", "price", "wapUrl", "status", "tagName"));
        }
        return page(rows, p);
    }

    // ---------------------------------------------------------------- appointments

    private JSONObject appointment(String id) throws Fail, JSONException {
        JSONObject a = find(db.getJSONArray("appointments"), "id", id);
        if (a == null)
            throw new Fail("APPOINT-1001", "预约不存在");
        return a;
    }

    /** The appointments whose name ("call") or phone holds keyWord (all without one), a page of them. */
    private Object appointmentList(Map<String, String> p) throws JSONException {
        String keyWord = arg(p, "keyWord").trim();
        JSONArray appointments = db.getJSONArray("appointments");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < appointments.length(); i++) {
            JSONObject a = appointments.getJSONObject(i);
            if (a.getString("call").contains(keyWord) || a.getString("appointMobile").contains(keyWord))
                rows.put(a);
        }
        return page(rows, p);
    }

    // ---------------------------------------------------------------- helpers

    private static String arg(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    /** Rows of page pageIndex (from 1) of size pageSize (10 when absent). */
    private static JSONArray page(JSONArray rows, Map<String, String> p) throws JSONException {
        long index = Math.max(1, parseLong(arg(p, "pageIndex"), 1));
        long size = parseLong(arg(p, "pageSize"), 10);
        if (size < 1)
            size = 10;
        JSONArray out = new JSONArray();
        for (long i = (index - 1) * size; i < rows.length() && i < index * size; i++)
            out.put(rows.get((int) i));
        return out;
    }

    private static long parseLong(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A copy holding only the named keys (values shared). */
    private static JSONObject pick(JSONObject src, String... keys) throws JSONException {
        return new JSONObject(src, keys);
    }

    private static JSONObject find(JSONArray arr, String key, String value) throws JSONException {
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.getJSONObject(i);
            if (obj.has(key) && obj.getString(key).equals(value))
                return obj;
        }
        return null;
    }

    private static int indexOf(JSONArray arr, String key, JSONObject row) throws JSONException {
        for (int i = 0; i < arr.length(); i++) {
            if (arr.getJSONObject(i).getString(key).equals(row.getString(key)))
                return i;
        }
        return -1;
    }

    private static void addFirst(JSONObject parent, String key, Object item) throws JSONException {
        JSONArray old = parent.getJSONArray(key);
        JSONArray arr = new JSONArray();
        arr.put(item);
        for (int i = 0; i < old.length(); i++)
            arr.put(old.get(i));
        parent.put(key, arr);
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
