/*
 * Stand-in backend (see BackendServer): the profile area's endpoints - user info (its update, user/10009, is UserRoutes'), password
 * change with an SMS code, favourites and messages, follows, WeChat binding - over Store's users and
 * the follows, favourites and messages seeded from stubs/data/profile.json.
 */
package stub.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class ProfileRoutes {

    static final int PAGE_SIZE = 10;

    /** Follows: {from: userNum, to: userNum, time: ms}. */
    static final List<JSONObject> FOLLOWS = new CopyOnWriteArrayList<>();
    /** Favourites and messages by uid: NewsPopItem-shaped objects with addDate (epoch-ms string). */
    static final Map<String, List<JSONObject>> FAVOURITES = new ConcurrentHashMap<>();
    static final Map<String, List<JSONObject>> MESSAGES = new ConcurrentHashMap<>();
    /** The last password-change SMS code issued to each uid. */
    static final Map<String, String> PWD_CODES = new ConcurrentHashMap<>();

    private static final Random RANDOM = new Random();

    private ProfileRoutes() {
    }

    static void register() throws Exception {
        File file = new File(BackendServer.dataDir(), "profile.json");
        JSONObject seed = JSONObject.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONArray users = seed.getJSONArray("users");
        for (int i = 0; i < users.size(); i++) {
            Store.USERS.put(users.getJSONObject(i).getString("uid"), users.getJSONObject(i));
        }
        for (Object follow : seed.getJSONArray("follows")) {
            FOLLOWS.add((JSONObject) follow);
        }
        load(seed.getJSONObject("favourites"), FAVOURITES);
        load(seed.getJSONObject("messages"), MESSAGES);

        BackendServer.route("/app/user/10008", loggedIn((user, p) -> ok("user", view(user))));
        BackendServer.route("/app/user/10012", loggedIn((user, p) -> {
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            PWD_CODES.put(user.getString("uid"), code);
            BackendServer.log("SMS to " + user.getString("phone") + ": 修改密码验证码 " + code);
            return BackendServer.ok(null);
        }));
        BackendServer.route("/app/user/10013", loggedIn((user, p) -> {
            String code = PWD_CODES.get(user.getString("uid"));
            if (code == null || !code.equals(p.getString("msgCode"))) {
                return BackendServer.fail("101", "验证码错误！");
            }
            if (p.getString("password") == null || p.getString("password").isEmpty()) {
                return BackendServer.fail("102", "密码不能为空！");
            }
            PWD_CODES.remove(user.getString("uid"));
            user.put("password", p.getString("password"));
            BackendServer.log("password of " + user.getString("phone") + " changed to " + p.getString("password"));
            JSONObject view = view(user);
            view.put("token", Store.newToken(user));
            return ok("user", view);
        }));
        BackendServer.route("/app/user/10025", loggedIn((user, p) -> {
            String uniqueId = p.getString("uniqueId");
            if (uniqueId == null || uniqueId.isEmpty() || !"wechat".equals(p.getString("origin"))) {
                return BackendServer.fail("102", "授权信息错误！");
            }
            for (JSONObject other : Store.USERS.values()) {
                if (other != user && uniqueId.equals(other.getString("uniqueId"))) {
                    return BackendServer.fail("104", "该微信已绑定其他账号！");
                }
            }
            user.put("uniqueId", uniqueId);
            return BackendServer.ok(null);
        }));
        BackendServer.route("/app/user/10027", loggedIn((user, p) -> {
            if (user.getString("uniqueId") == null || user.getString("uniqueId").isEmpty()) {
                return BackendServer.fail("105", "尚未绑定微信！");
            }
            user.put("uniqueId", "");
            return BackendServer.ok(null);
        }));
        BackendServer.route("/app/news/10013", loggedIn((user, p) -> {
            // the seeded favourites and those the user made from the news screens (news/10012)
            List<JSONObject> all = new ArrayList<>(FAVOURITES.getOrDefault(user.getString("uid"), new ArrayList<>()));
            for (Map.Entry<String, JSONObject> made : NewsRoutes.FAVOURITES.entrySet()) {
                JSONObject fav = made.getValue();
                if (user.getString("uid").equals(fav.getString("uid"))) {
                    JSONObject news = NewsRoutes.NEWS.get(fav.getString("target"));
                    JSONObject row = new JSONObject(fav);
                    row.put("id", made.getKey());
                    row.put("title", news == null ? fav.getString("target") : news.getString("title"));
                    row.put("data", BackendServer.fileUrl(fav.getString("target") + ".html"));
                    all.add(row);
                }
            }
            return page(all, p);
        }));
        BackendServer.route("/app/news/10029", loggedIn((user, p) -> page(MESSAGES.get(user.getString("uid")), p)));
        BackendServer.route("/app/quan/10001", loggedIn((user, p) -> {
            JSONObject other = byUserNum(p.getString("userNum"));
            if (other == null) {
                return BackendServer.fail("106", "用户不存在！");
            }
            String num = other.getString("userNum");
            JSONObject ext = new JSONObject();
            ext.put("fans", FOLLOWS.stream().filter(f -> num.equals(f.getString("to"))).count());
            ext.put("following", FOLLOWS.stream().filter(f -> num.equals(f.getString("from"))).count());
            ext.put("followed", String.valueOf(follow(user.getString("userNum"), num) != null));
            JSONObject params = new JSONObject();
            params.put("user", view(other));
            params.put("ext", ext);
            return BackendServer.ok(params);
        }));
        BackendServer.route("/app/quan/10002", loggedIn((user, p) -> {
            JSONObject other = byUserNum(p.getString("userNum"));
            if (other == null) {
                return BackendServer.fail("106", "用户不存在！");
            }
            if (other == user) {
                return BackendServer.fail("107", "不能关注自己！");
            }
            if (follow(user.getString("userNum"), other.getString("userNum")) == null) {
                JSONObject follow = new JSONObject();
                follow.put("from", user.getString("userNum"));
                follow.put("to", other.getString("userNum"));
                follow.put("time", System.currentTimeMillis());
                FOLLOWS.add(follow);
            }
            return BackendServer.ok(null);
        }));
        BackendServer.route("/app/quan/10003", loggedIn((user, p) -> {
            JSONObject follow = follow(user.getString("userNum"), p.getString("userNum"));
            if (follow == null) {
                return BackendServer.fail("108", "尚未关注该用户！");
            }
            FOLLOWS.remove(follow);
            return BackendServer.ok(null);
        }));
        BackendServer.route("/app/quan/10005", loggedIn((user, p) -> people(user, p, "to", "from")));
        BackendServer.route("/app/quan/10006", loggedIn((user, p) -> people(user, p, "from", "to")));
    }

    private interface UserRoute {
        JSONObject handle(JSONObject user, JSONObject params) throws Exception;
    }

    private static BackendServer.Route loggedIn(UserRoute route) {
        return request -> {
            JSONObject user = Store.user(request);
            return user == null ? Store.needLogin() : route.handle(user, request.params());
        };
    }

    /** One page of items older than endDate (all when it is empty), newest first. */
    private static JSONObject page(List<JSONObject> items, JSONObject p) {
        List<JSONObject> all = new ArrayList<>(items == null ? new ArrayList<>() : items);
        all.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("addDate")).reversed());
        String endDate = p.getString("endDate");
        int skipped = 0;
        if (endDate != null && !endDate.isEmpty()) {
            long end = Long.parseLong(endDate);
            while (skipped < all.size() && all.get(skipped).getLongValue("addDate") >= end) {
                skipped++;
            }
        }
        JSONObject info = new JSONObject();
        info.put("data", new JSONArray(new ArrayList<>(all.subList(skipped, Math.min(all.size(), skipped + PAGE_SIZE)))));
        info.put("total", String.valueOf(all.size()));
        info.put("pageSize", PAGE_SIZE);
        info.put("pageNo", (skipped + PAGE_SIZE - 1) / PAGE_SIZE);
        info.put("totalPage", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return BackendServer.ok(info);
    }

    /** Fans ("to" me, listing "from") or follows ("from" me, listing "to") made before endDate. */
    private static JSONObject people(JSONObject user, JSONObject p, String mine, String theirs) {
        String num = user.getString("userNum");
        long end = p.containsKey("endDate") ? p.getLongValue("endDate") : Long.MAX_VALUE;
        List<JSONObject> follows = new ArrayList<>();
        for (JSONObject f : FOLLOWS) {
            if (num.equals(f.getString(mine)) && f.getLongValue("time") < end) {
                follows.add(f);
            }
        }
        follows.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("time")).reversed());
        JSONArray data = new JSONArray();
        for (JSONObject f : follows.subList(0, Math.min(follows.size(), PAGE_SIZE))) {
            JSONObject other = byUserNum(f.getString(theirs));
            if (other != null) {
                data.add(view(other));
            }
        }
        return ok("data", data);
    }

    private static JSONObject follow(String from, String to) {
        for (JSONObject f : FOLLOWS) {
            if (f.getString("from").equals(from) && f.getString("to").equals(to)) {
                return f;
            }
        }
        return null;
    }

    private static JSONObject byUserNum(String userNum) {
        for (JSONObject user : Store.USERS.values()) {
            if (userNum != null && userNum.equals(user.getString("userNum"))) {
                return user;
            }
        }
        return null;
    }

    /** The user as the app sees it: everything but the password and token. */
    private static JSONObject view(JSONObject user) {
        JSONObject copy = new JSONObject(new java.util.LinkedHashMap<>(user));
        copy.remove("password");
        copy.remove("token");
        return copy;
    }

    private static JSONObject ok(String key, Object value) {
        JSONObject params = new JSONObject();
        params.put(key, value);
        return BackendServer.ok(params);
    }

    private static void load(JSONObject byUid, Map<String, List<JSONObject>> into) {
        for (String uid : byUid.keySet()) {
            JSONArray items = byUid.getJSONArray(uid);
            List<JSONObject> list = new CopyOnWriteArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                list.add(items.getJSONObject(i));
            }
            into.put(uid, list);
        }
    }
}
