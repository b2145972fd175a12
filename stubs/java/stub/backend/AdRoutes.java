/* Stand-in backend (see BackendServer): the splash ad settings and the banner list, kept from stubs/data/ad.json. */
package stub.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class AdRoutes {
    /** The ad the server hands out now. */
    static volatile JSONObject current;

    private AdRoutes() {
    }

    static void register() throws Exception {
        File file = new File(BackendServer.dataDir(), "ad.json");
        JSONObject ad = JSONObject.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        String picture = ad.getString("picture");
        for (String size : new String[]{"android480x800", "android1080x1920", "android1440x2560"}) {
            ad.put(size, BackendServer.fileUrl(picture));
        }
        ad.remove("picture");
        JSONArray list = new JSONArray();
        for (Object banner : (JSONArray) ad.remove("banners")) {
            JSONObject bean = new JSONObject();
            bean.put("hyperlink", ((JSONObject) banner).getString("hyperlink"));
            bean.put("imageUrl", BackendServer.fileUrl(((JSONObject) banner).getString("picture")));
            list.add(bean);
        }
        current = ad;
        // ad/10001: the current ad's settings
        BackendServer.route("/app/ad/10001", request -> BackendServer.ok(current));
        // ad/10002: the banners, {hyperlink, imageUrl} each
        BackendServer.route("/app/ad/10002", request -> {
            JSONObject params = new JSONObject();
            params.put("list", list);
            return BackendServer.ok(params);
        });
    }
}
