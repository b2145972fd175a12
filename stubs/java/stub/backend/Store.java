/*
 * Stand-in backend (see BackendServer): the users, their tokens and passwords, shared by every area's
 * endpoints; seeded from stubs/data/users.json. Tokens are made by the server when a user logs in.
 */
package stub.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Store {

    /** Users by uid; each is a JSON object with the fields of the app's User bean. */
    public static final Map<String, JSONObject> USERS = new ConcurrentHashMap<>();

    private Store() {
    }

    static void load() throws Exception {
        File file = new File(BackendServer.dataDir(), "users.json");
        JSONArray users = JSONArray.parseArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < users.size(); i++) {
            JSONObject user = users.getJSONObject(i);
            USERS.put(user.getString("uid"), user);
        }
    }

    /** The user with this phone number, or null. */
    public static JSONObject userByPhone(String phone) {
        for (JSONObject user : USERS.values()) {
            if (phone != null && phone.equals(user.getString("phone"))) {
                return user;
            }
        }
        return null;
    }

    /** Gives the user a new token (a new login) and answers it. */
    public static String newToken(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        user.put("token", token);
        return token;
    }

    /** The user whose uid and token the request's base carries, or null when the login has expired. */
    public static JSONObject user(BackendServer.Request request) {
        JSONObject base = request.base();
        JSONObject user = USERS.get(String.valueOf(base.getString("uid")));
        if (user == null || user.getString("token") == null || !user.getString("token").equals(base.getString("token"))) {
            return null;
        }
        return user;
    }

    /** The answer to a request whose login has expired. */
    public static JSONObject needLogin() {
        return BackendServer.fail("203", "登录已失效，请重新登录！");
    }
}
