// Stand-in for the app's server, which can't be had here: a small working HTTP server on a
// loopback port of its own choosing, started in the same JVM by runs and tests. It serves the
// routes the app calls and answers in the Result shape {code, sub_code, sub_msg, data, req_id},
// every answer computed from what it was sent. Point the kang.baseUrl setting at baseUrl().
package appserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {
    /** Code of a gateway call whose token the server does not know: the session is lost. */
    public static final int CODE_BAD_TOKEN = 11;
    /** Code of a gateway call whose token has expired: it is to be renewed. */
    public static final int CODE_TOKEN_EXPIRED = 12;

    private static final Pattern LOGIN = Pattern.compile("/tongue/login/([^/]+)/([^/]+)");
    private static final Pattern WECHAT_LOGIN = Pattern.compile("/tongue/wechat/login/([^/]+)");
    private static final Pattern UPLOAD = Pattern.compile("/tongue/upload/([^/]+)");

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, Account> byPhone = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, Account> byWechat = new HashMap<>();
    private final Map<String, String> bindKeys = new HashMap<>();
    private final List<String> expired = new ArrayList<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();

    public static class Account {
        public String phone;
        public String token;
        public String secretKey;
        public String wechat;
        public String origin;
        public final Map<String, Object> profile = new LinkedHashMap<>();
    }

    private AppServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public static AppServer start() throws IOException {
        AppServer appServer = new AppServer();
        appServer.server.start();
        return appServer;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized Account account(String phone) {
        return byPhone.get(phone);
    }

    /** Lets a token expire, as time would. */
    public synchronized void expire(String token) {
        expired.add(token);
    }

    public synchronized List<Map<String, Object>> reports() {
        return new ArrayList<>(reports);
    }

    public synchronized Map<String, byte[]> uploads() {
        return new LinkedHashMap<>(uploads);
    }

    /** "METHOD path" of every request, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        requests.add(exchange.getRequestMethod() + " " + path);
        String text = new String(body, StandardCharsets.UTF_8);
        Matcher m;
        Map<String, Object> answer;
        if (path.equals("/")) {
            answer = gateway(gson.fromJson(text, Map.class));
        } else if (path.equals("/tongue/login/bindphone")) {
            Map<?, ?> json = gson.fromJson(text, Map.class);
            answer = bindPhoneLogin(str(json.get("phone")), str(json.get("code")), str(json.get("bindKey")), str(json.get("origin")));
        } else if ((m = LOGIN.matcher(path)).matches()) {
            answer = login(m.group(1), m.group(2), exchange.getRequestURI().getQuery());
        } else if ((m = WECHAT_LOGIN.matcher(path)).matches()) {
            answer = wechatLogin(m.group(1));
        } else if ((m = UPLOAD.matcher(path)).matches()) {
            answer = upload(m.group(1), exchange.getRequestHeaders().getFirst("Content-Type"), body);
        } else if (path.equals("/tongue/tongue/cutImage")) {
            answer = upload("tongue", exchange.getRequestHeaders().getFirst("Content-Type"), body);
        } else if (path.equals("/statistics/report")) {
            reports.add(gson.fromJson(text, Map.class));
            answer = result(0, 0, null, null);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Map<String, Object> gateway(Map<?, ?> call) {
        String method = str(call.get("method"));
        String params = str(call.get("params"));
        String token = str(call.get("token"));
        Account account = byToken.get(token);
        if (account == null) {
            return result(CODE_BAD_TOKEN, 0, "token无效", null);
        }
        if (expired.contains(token) && !"hxk.bdg.token.new".equals(method)) {
            return result(CODE_TOKEN_EXPIRED, 0, "token已过期", null);
        }
        if (!md5(method + params + token + str(call.get("timestamp")) + account.secretKey).equals(call.get("sign"))) {
            return result(0, 40003, "签名错误", null);
        }
        Map<?, ?> p = params.isEmpty() ? new HashMap<>() : gson.fromJson(params, Map.class);
        switch (method) {
            case "hxk.bdg.token.new":
                expired.remove(token);
                byToken.remove(token);
                account.token = newKey();
                byToken.put(account.token, account);
                return result(0, 0, null, account.token);
            case "hxk.bdg.user.select":
                return result(0, 0, null, account.profile);
            case "hxk.bdg.user.updateuserinfo":
                for (Map.Entry<?, ?> e : p.entrySet()) {
                    account.profile.put(str(e.getKey()), e.getValue());
                }
                return result(0, 0, null, null);
            case "hxk.bdg.binding.phone": {
                String phone = str(p.get("phone"));
                if (phone.isEmpty() || (byPhone.containsKey(phone) && byPhone.get(phone) != account)) {
                    return result(0, 40002, "手机号不可绑定", null);
                }
                byPhone.remove(account.phone);
                account.phone = phone;
                account.profile.put("telephone", phone);
                byPhone.put(phone, account);
                return result(0, 0, null, null);
            }
            case "hxk.bdg.wechat.wecahtbind": {
                String code = str(p.get("code"));
                if (code.isEmpty() || byWechat.containsKey(code)) {
                    return result(0, 40006, "微信不可绑定", null);
                }
                bindWechat(account, code);
                return result(0, 0, null, account.profile.get("wechatName"));
            }
            case "hxk.bdg.wechat.unbind":
                if (account.wechat == null) {
                    return result(0, 40004, "未绑定微信", null);
                }
                byWechat.remove(account.wechat);
                account.wechat = null;
                account.profile.remove("wechatName");
                return result(0, 0, null, null);
            default:
                return result(0, 40001, "未知方法: " + method, null);
        }
    }

    private Map<String, Object> login(String phone, String code, String query) {
        if (!code.matches("\\d{4,6}")) {
            return result(0, 40005, "验证码错误", null);
        }
        String origin = query != null && query.startsWith("origin=") ? query.substring(7) : null;
        return session(phone, origin);
    }

    private Map<String, Object> bindPhoneLogin(String phone, String code, String bindKey, String origin) {
        String wechat = bindKeys.get(bindKey);
        if (wechat == null) {
            return result(0, 40007, "bindKey无效", null);
        }
        if (!code.matches("\\d{4,6}")) {
            return result(0, 40005, "验证码错误", null);
        }
        Map<String, Object> answer = session(phone, origin);
        bindKeys.remove(bindKey);
        bindWechat(byPhone.get(phone), wechat);
        return answer;
    }

    private Map<String, Object> wechatLogin(String code) {
        Account account = byWechat.get(code);
        Map<String, Object> data = new LinkedHashMap<>();
        if (account == null) {
            String bindKey = newKey();
            bindKeys.put(bindKey, code);
            data.put("bindKey", bindKey);
            return result(0, 0, null, data);
        }
        return session(account.phone, null);
    }

    /** A new session: state 0 for an account the server had, 1 for a new one. */
    private Map<String, Object> session(String phone, String origin) {
        Account account = byPhone.get(phone);
        String state = account == null ? "1" : "0";
        if (account == null) {
            account = new Account();
            account.phone = phone;
            account.origin = origin;
            account.profile.put("telephone", phone);
            byPhone.put(phone, account);
        }
        byToken.remove(account.token);
        account.token = newKey();
        account.secretKey = newKey();
        byToken.put(account.token, account);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("state", state);
        data.put("token", account.token);
        data.put("secret_key", account.secretKey);
        return result(0, 0, null, data);
    }

    private void bindWechat(Account account, String code) {
        account.wechat = code;
        account.profile.put("wechatName", "wx_" + code);
        byWechat.put(code, account);
    }

    /** Stores each file part of a multipart body; the answer is their addresses, comma-separated. */
    private Map<String, Object> upload(String type, String contentType, byte[] body) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!b.find()) {
            return result(0, 40008, "没有文件", null);
        }
        String all = new String(body, StandardCharsets.ISO_8859_1);
        List<String> addresses = new ArrayList<>();
        for (String part : all.split("--" + Pattern.quote(b.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find()) {
                continue;
            }
            String content = part.substring(split + 4, part.length() - 2);
            String file = "files/" + type + "/" + newKey() + name.group(1).substring(Math.max(0, name.group(1).lastIndexOf('.')));
            uploads.put(file, content.getBytes(StandardCharsets.ISO_8859_1));
            addresses.add(baseUrl() + file);
        }
        if (addresses.isEmpty()) {
            return result(0, 40008, "没有文件", null);
        }
        return result(0, 0, null, String.join(",", addresses));
    }

    private Map<String, Object> result(int code, int subCode, String subMsg, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("sub_code", subCode);
        result.put("sub_msg", subMsg);
        result.put("data", data);
        result.put("req_id", newKey());
        return result;
    }

    private static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static String newKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
