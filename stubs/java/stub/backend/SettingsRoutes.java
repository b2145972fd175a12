/*
 * Stand-in backend (see BackendServer): the settings page's endpoints: the newest app version and its
 * package (stubs/data/settings.json, the package file served from the data folder), the user manual
 * page, and the feedback users send (kept in memory).
 */
package stub.backend;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class SettingsRoutes {
    /** The newest version as settings.json gives it. */
    static volatile JSONObject version;
    /** Feedback received: uid, feedback, time. */
    static final List<JSONObject> FEEDBACK = new CopyOnWriteArrayList<>();

    private SettingsRoutes() {
    }

    static void register() throws Exception {
        File file = new File(BackendServer.dataDir(), "settings.json");
        version = JSONObject.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // user/10016: the newest version code, its package and what it changes
        BackendServer.route("/app/user/10016", request -> {
            JSONObject params = new JSONObject();
            params.put("version2", version.getIntValue("version2"));
            params.put("versionName", version.getString("versionName"));
            params.put("upgrade", version.getString("upgrade"));
            params.put("apkUrl", BackendServer.fileUrl(version.getString("apk")));
            return BackendServer.ok(params);
        });
        // other/10002: the user manual page
        BackendServer.route("/app/other/10002", request -> {
            JSONObject params = new JSONObject();
            params.put("user_manual", BackendServer.fileUrl(version.getString("manual")));
            return BackendServer.ok(params);
        });
        // user/10017: a logged-in user's feedback
        BackendServer.route("/app/user/10017", request -> {
            JSONObject user = Store.user(request);
            if (user == null) {
                return Store.needLogin();
            }
            String text = request.params().getString("feedback");
            if (text == null || text.trim().isEmpty()) {
                return BackendServer.fail("001", "请输入反馈内容！");
            }
            JSONObject entry = new JSONObject();
            entry.put("uid", user.getString("uid"));
            entry.put("feedback", text);
            entry.put("time", System.currentTimeMillis());
            FEEDBACK.add(entry);
            BackendServer.log("feedback from " + user.getString("uid") + ": " + text);
            return BackendServer.ok(null);
        });
    }
}
