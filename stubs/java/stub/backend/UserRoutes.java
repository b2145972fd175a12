/*
 * Stand-in backend (see BackendServer): the account endpoints of the login area. SMS codes (register,
 * login, bind), kept per phone and written to the server's log (the phone is a device); login by password
 * (MD5) or code, WeChat login, register, third-party bind/register, profile update and the multipart
 * upload. Users live in Store; every account the server issues is also an account of the IM stand-in.
 */
package stub.backend;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import stub.nim.NimServer;

final class UserRoutes {
    /** The last code sent to each phone. */
    static final Map<String, String> CODES = new ConcurrentHashMap<>();

    private UserRoutes() {
    }

    static void register() {
        for (JSONObject user : Store.USERS.values()) {
            im(user);
        }
        // codes: user/10010 register (new phone), user/10011 login (known phone), user/10024 bind (any)
        BackendServer.route("/app/user/10010", r -> sendCode(r, "注册", true));
        BackendServer.route("/app/user/10011", r -> sendCode(r, "登录", false));
        BackendServer.route("/app/user/10024", r -> sendCode(r, "绑定", null));
        // user/10007: phone + MD5 password
        BackendServer.route("/app/user/10007", r -> {
            JSONObject p = r.params();
            JSONObject user = Store.userByPhone(p.getString("phone"));
            if (user == null || !String.valueOf(p.getString("password")).equalsIgnoreCase(user.getString("password"))) {
                return BackendServer.fail("101", "手机号或密码错误！");
            }
            return login(user);
        });
        // user/10026: phone + SMS code
        BackendServer.route("/app/user/10026", r -> {
            JSONObject p = r.params();
            JSONObject user = Store.userByPhone(p.getString("phone"));
            if (user == null) {
                return BackendServer.fail("102", "该手机号尚未注册！");
            }
            return checkCode(p) ? login(user) : wrongCode();
        });
        // user/10021: WeChat login; an unknown WeChat id becomes a temporary user without a phone
        BackendServer.route("/app/user/10021", r -> {
            JSONObject p = r.params();
            String uniqueId = p.getString("uniqueId");
            if (uniqueId == null || uniqueId.isEmpty()) {
                return BackendServer.fail("104", "授权信息不完整！");
            }
            JSONObject user = byUniqueId(uniqueId);
            if (user == null) {
                user = newUser("", "微信用户", 1);
                user.put("uniqueId", uniqueId);
            }
            return login(user);
        });
        // user/10001: register with phone + code; without params a temporary user
        BackendServer.route("/app/user/10001", r -> {
            JSONObject p = r.json().getJSONObject("params");
            if (p == null) {
                JSONObject user = newUser("", "游客" + (Store.USERS.size() + 1), 1);
                user.put("password", user.getString("yxPassword"));
                return login(user);
            }
            String phone = p.getString("phone");
            if (Store.userByPhone(phone) != null) {
                return BackendServer.fail("103", "该手机号已注册！");
            }
            if (!checkCode(p)) {
                return wrongCode();
            }
            JSONObject user = newUser(phone, p.getString("nickName"), 2);
            user.put("password", p.getString("password"));
            user.put("sex", p.getIntValue("sex"));
            user.put("avatar", p.getString("avatar") == null ? "" : p.getString("avatar"));
            if (p.getString("birthday") != null) {
                user.put("birthday", p.getString("birthday"));
            }
            return login(user);
        });
        // user/10023: bind a phone to the logged-in (third-party) user
        BackendServer.route("/app/user/10023", r -> {
            JSONObject user = Store.user(r);
            if (user == null) {
                return Store.needLogin();
            }
            JSONObject p = r.params();
            JSONObject other = Store.userByPhone(p.getString("phone"));
            if (other != null && other != user) {
                return BackendServer.fail("103", "该手机号已被其他帐号绑定！");
            }
            if (!checkCode(p)) {
                return wrongCode();
            }
            user.put("phone", p.getString("phone"));
            user.put("type", 2);
            return reply(user);
        });
        // user/10022: register with a WeChat id and a phone (an existing phone account gets the WeChat id)
        BackendServer.route("/app/user/10022", r -> {
            JSONObject p = r.params();
            String uniqueId = p.getString("uniqueId");
            if (uniqueId == null || uniqueId.isEmpty()) {
                return BackendServer.fail("104", "授权信息不完整！");
            }
            if (!checkCode(p)) {
                return wrongCode();
            }
            JSONObject user = Store.userByPhone(p.getString("phone"));
            if (user == null) {
                user = newUser(p.getString("phone"), p.getString("nickName"), 2);
            }
            user.put("uniqueId", uniqueId);
            return login(user);
        });
        // user/10009: update the logged-in user's profile
        BackendServer.route("/app/user/10009", r -> {
            JSONObject user = Store.user(r);
            if (user == null) {
                return Store.needLogin();
            }
            JSONObject p = r.params();
            String nickName = p.getString("nickName");
            if (nickName == null || nickName.trim().isEmpty()) {
                return BackendServer.fail("105", "昵称不能为空！");
            }
            if (p.getString("msgCode") != null && !checkCode(p)) {
                return wrongCode();
            }
            for (String key : new String[]{"nickName", "birthday", "avatar", "phone"}) {
                if (p.getString(key) != null) {
                    user.put(key, p.getString(key));
                }
            }
            if (p.getString("password") != null) {
                user.put("password", p.getString("password"));
            }
            if (p.getString("sex") != null) {
                user.put("sex", p.getIntValue("sex"));
            }
            user.put("completeInformation", 1);
            NimServer.setUserInfo(user.getString("userNum"), user.getString("nickName"), user.getString("avatar"));
            return reply(user);
        });
        // upload: multipart, the part "file" is kept and handed out under a URL
        BackendServer.route("/app/upload", UserRoutes::upload);
    }

    /** Sends a code; mustBeNew: the phone must (true) or must not (false) be free, null: either. */
    private static JSONObject sendCode(BackendServer.Request r, String purpose, Boolean mustBeNew) {
        String phone = r.params().getString("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return BackendServer.fail("106", "手机号码格式错误！");
        }
        if (mustBeNew != null && mustBeNew != (Store.userByPhone(phone) == null)) {
            return BackendServer.fail("103", mustBeNew ? "该手机号已注册！" : "该手机号尚未注册！");
        }
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        CODES.put(phone, code);
        BackendServer.log("SMS " + phone + " " + purpose + "验证码 " + code);
        return BackendServer.ok(null);
    }

    /** Whether params carry the code last sent to their phone; a right code is used up. */
    private static boolean checkCode(JSONObject p) {
        String phone = p.getString("phone");
        String code = p.getString("msgCode");
        return phone != null && code != null && CODES.remove(phone, code);
    }

    private static JSONObject wrongCode() {
        return BackendServer.fail("107", "验证码错误！");
    }

    private static JSONObject byUniqueId(String uniqueId) {
        for (JSONObject user : Store.USERS.values()) {
            if (uniqueId.equals(user.getString("uniqueId"))) {
                return user;
            }
        }
        return null;
    }

    private static synchronized JSONObject newUser(String phone, String nickName, int type) {
        int uid = 1001;
        while (Store.USERS.containsKey(String.valueOf(uid))) {
            uid++;
        }
        JSONObject user = new JSONObject();
        user.put("uid", String.valueOf(uid));
        user.put("phone", phone);
        user.put("nickName", nickName);
        user.put("sex", 0);
        user.put("type", type);
        user.put("completeInformation", 0);
        user.put("userNum", "yx" + uid);
        user.put("yxPassword", UUID.randomUUID().toString().replace("-", ""));
        user.put("uniqueId", "");
        user.put("avatar", "");
        Store.USERS.put(String.valueOf(uid), user);
        im(user);
        return user;
    }

    private static void im(JSONObject user) {
        NimServer.registerAccount(user.getString("userNum"), user.getString("yxPassword"),
                user.getString("nickName"), user.getString("avatar"));
    }

    /** A new login: a new token, the user answered. */
    private static JSONObject login(JSONObject user) {
        Store.newToken(user);
        return reply(user);
    }

    private static JSONObject reply(JSONObject user) {
        JSONObject copy = (JSONObject) user.clone();
        if (copy.getIntValue("type") != 1) {
            copy.remove("password");
        }
        JSONObject params = new JSONObject();
        params.put("user", copy);
        return BackendServer.ok(params);
    }

    private static JSONObject upload(BackendServer.Request r) throws Exception {
        int at = r.contentType.indexOf("boundary=");
        if (at < 0) {
            return BackendServer.fail("108", "没有上传文件！");
        }
        String boundary = "--" + r.contentType.substring(at + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.substring(0, end).contains("name=\"file\"")) {
                continue;
            }
            String head = part.substring(0, end);
            String data = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            int dot = head.indexOf("filename=\"");
            String fileName = dot < 0 ? "" : head.substring(dot + 10, head.indexOf('"', dot + 10));
            String suffix = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
            String name = BackendServer.saveUpload(suffix, data.getBytes(StandardCharsets.ISO_8859_1));
            JSONObject params = new JSONObject();
            params.put("path", BackendServer.fileUrl(name));
            return BackendServer.ok(params);
        }
        return BackendServer.fail("108", "没有上传文件！");
    }
}
