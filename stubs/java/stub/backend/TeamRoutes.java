/*
 * Stand-in backend (see BackendServer): teams and team votes. Teams live in the IM stand-in's world
 * (stub.nim.NimServer), which the app's IM client shares; this class keeps what only the app server
 * knows of a team (level, broadcast url); team votes join the room votes of ChatRoomRoutes (one store for
 * user/10005 and user/10006). Seeded from stubs/data/team.json.
 */
package stub.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import stub.nim.NimServer;

@SuppressWarnings("unchecked")
final class TeamRoutes {
    /** Server-side data of each ranked team by tid: level, broadcast (url or ""). */
    static final Map<String, JSONObject> TEAMS = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(5000);

    private TeamRoutes() {
    }

    static void register() throws Exception {
        JSONObject seed = JSONObject.parseObject(new String(Files.readAllBytes(new File(BackendServer.dataDir(), "team.json").toPath()),
                StandardCharsets.UTF_8));
        for (Object o : seed.getJSONArray("users")) {
            Store.USERS.putIfAbsent(((JSONObject) o).getString("uid"), (JSONObject) o);
        }
        for (JSONObject u : Store.USERS.values()) {
            NimServer.registerAccount(u.getString("userNum"), u.getString("yxPassword"), u.getString("nickName"), u.getString("avatar"));
        }
        for (Object o : seed.getJSONArray("accounts")) {
            JSONObject a = (JSONObject) o;
            NimServer.registerAccount(a.getString("account"), a.getString("token"), a.getString("name"), BackendServer.fileUrl(a.getString("avatar")));
        }
        for (Object o : seed.getJSONArray("teams")) {
            JSONObject t = (JSONObject) o;
            String tid = t.getString("tid"), owner = t.getString("owner");
            if (NimServer.teamInfo(tid) == null) {
                NimServer.createTeam(tid, owner, t.getString("tname"), t.getIntValue("joinMode"), t.getJSONArray("members").toArray(new String[0]));
                NimServer.updateTeamField(owner, tid, "Introduce", t.getString("intro"));
                NimServer.updateTeamField(owner, tid, "ICON", BackendServer.fileUrl("team_icon.png"));
                NimServer.updateTeamField(owner, tid, "Announcement", t.getString("announcement"));
            }
            JSONObject extra = new JSONObject();
            extra.put("level", t.getIntValue("level"));
            String broadcast = t.getString("broadcast");
            extra.put("broadcast", broadcast == null || broadcast.isEmpty() ? "" : BackendServer.fileUrl(broadcast));
            TEAMS.put(tid, extra);
        }
        for (Object o : seed.getJSONArray("votes")) {
            JSONObject v = (JSONObject) o;
            JSONObject p = new JSONObject();
            p.put("title", v.getString("title"));
            for (int i = 0; i < v.getJSONArray("options").size(); i++) p.put("opt" + (i + 1), v.getJSONArray("options").getString(i));
            addVote(v.getString("groupId"), p, new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(v.getString("endTime")).getTime());
        }
        // team/10001: the ranking, most members first
        BackendServer.route("/app/team/10001", request -> {
            JSONObject params = new JSONObject();
            params.put("data", ranking());
            return BackendServer.ok(params);
        });
        // team/10002: details of one team
        BackendServer.route("/app/team/10002", request -> {
            if (Store.user(request) == null) return Store.needLogin();
            String tid = request.params().getString("tid");
            Map<String, Object> t = NimServer.teamInfo(tid);
            if (t == null) return BackendServer.fail("301", "组织不存在");
            JSONObject d = summary(t);
            JSONArray avatars = new JSONArray();
            for (String account : ((Map<String, Object>) t.get("members")).keySet()) {
                Map<String, Object> u = NimServer.user(account);
                Object avatar = u == null ? null : u.get("avatar");
                avatars.add(avatar == null || avatar.toString().isEmpty() ? BackendServer.fileUrl("avatar.png") : avatar);
            }
            d.put("avatars", avatars);
            d.put("joinMode", String.valueOf(t.get("joinMode")));
            d.put("broadcast", extra(tid).getString("broadcast"));
            d.put("owner", t.get("owner"));
            d.put("msg", t.get("announcement"));
            List<JSONObject> rank = ranking();
            for (int i = 0; i < rank.size(); i++) {
                if (tid.equals(rank.get(i).getString("tid"))) d.put("sort", String.valueOf(i + 1));
            }
            return BackendServer.ok(d);
        });
        // team/10004: the owner dismissed the team in IM; the server forgets it and its votes
        BackendServer.route("/app/team/10004", request -> {
            if (Store.user(request) == null) return Store.needLogin();
            String tid = request.params().getString("tid");
            if (NimServer.teamInfo(tid) != null) return BackendServer.fail("302", "组织尚未解散");
            TEAMS.remove(tid);
            ChatRoomRoutes.VOTES.remove(tid);
            return BackendServer.ok(null);
        });
        // user/10018: a team's owner or manager starts a vote
        BackendServer.route("/app/user/10018", request -> {
            JSONObject user = Store.user(request);
            if (user == null) return Store.needLogin();
            JSONObject p = request.params();
            String tid = p.getString("groupId");
            Map<String, Object> t = NimServer.teamInfo(tid);
            if (t == null) return BackendServer.fail("301", "组织不存在");
            Map<String, Object> me = (Map<String, Object>) ((Map<String, Object>) t.get("members")).get(user.getString("userNum"));
            if (me == null || "Normal".equals(me.get("type"))) return BackendServer.fail("303", "权限不足，无法发起投票！");
            JSONObject answer = newVote(p, tid);
            if (answer.containsKey("base")) return answer;
            JSONObject ext = new JSONObject();
            ext.put("updateType", "3");
            ext.put("voteId", answer.getString("voteId"));
            NimServer.updateTeamServerExtension(user.getString("userNum"), tid, ext.toJSONString());
            return BackendServer.ok(answer);
        });
        // user/10019: the current vote of a team (user/10006 and user/10005 of ChatRoomRoutes serve rooms and teams alike)
        BackendServer.route("/app/user/10019", request -> {
            JSONObject user = Store.user(request);
            return user == null ? Store.needLogin() : ChatRoomRoutes.currentVote(String.valueOf(request.params().getString("groupId")), user);
        });
    }

    /** Checks a new vote's title, 2-10 options and end time; stores it and answers {voteId}, or a failure envelope. */
    private static JSONObject newVote(JSONObject p, String groupId) {
        String title = p.getString("title");
        if (title == null || title.trim().isEmpty()) return BackendServer.fail("307", "请输入投票主题");
        int n = 0;
        for (int i = 1; p.containsKey("opt" + i); i++, n++) {
            String text = p.getString("opt" + i);
            if (text == null || text.trim().isEmpty()) return BackendServer.fail("308", "投票项不能为空");
        }
        if (n < 2 || n > 10) return BackendServer.fail("309", "投票项为2到10项");
        long end;
        try {
            end = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(p.getString("endTime")).getTime();
        } catch (Exception e) {
            return BackendServer.fail("310", "截止时间格式错误");
        }
        if (end <= System.currentTimeMillis()) return BackendServer.fail("311", "截止时间须晚于当前时间");
        return addVote(groupId, p, end);
    }

    /** Stores a vote of options opt1..optN as the current vote of a team; answers {voteId}. */
    private static JSONObject addVote(String groupId, JSONObject p, long end) {
        String id = "T" + IDS.incrementAndGet();
        JSONArray items = new JSONArray();
        for (int i = 1; p.containsKey("opt" + i); i++) {
            JSONObject item = new JSONObject();
            item.put("voteItemId", id + "_" + i);
            item.put("voteItemText", p.getString("opt" + i));
            items.add(item);
        }
        JSONObject vote = new JSONObject();
        vote.put("voteId", id);
        vote.put("title", p.getString("title"));
        vote.put("endTime", end);
        vote.put("items", items);
        vote.put("choices", new ConcurrentHashMap<String, String>());
        ChatRoomRoutes.VOTES.computeIfAbsent(groupId, k -> Collections.synchronizedList(new ArrayList<>())).add(vote);
        JSONObject answer = new JSONObject();
        answer.put("voteId", id);
        return answer;
    }

    private static JSONObject summary(Map<String, Object> t) {
        JSONObject d = new JSONObject();
        String tid = String.valueOf(t.get("tid"));
        d.put("tid", tid);
        d.put("tname", t.get("name"));
        d.put("counts", ((Map<?, ?>) t.get("members")).size());
        d.put("intro", t.get("intro"));
        d.put("level", extra(tid).getIntValue("level"));
        d.put("icon", t.get("icon"));
        return d;
    }

    /** What the server keeps of a team; a team made in IM alone has level 0 and no broadcast. */
    private static JSONObject extra(String tid) {
        JSONObject e = TEAMS.get(tid);
        return e != null ? e : JSONObject.parseObject("{\"level\":0,\"broadcast\":\"\"}");
    }

    private static List<JSONObject> ranking() {
        List<JSONObject> list = new ArrayList<>();
        for (String tid : TEAMS.keySet()) {
            Map<String, Object> t = NimServer.teamInfo(tid);
            if (t != null) list.add(summary(t));
        }
        list.sort((a, b) -> a.getIntValue("counts") != b.getIntValue("counts") ? b.getIntValue("counts") - a.getIntValue("counts")
                : a.getString("tid").compareTo(b.getString("tid")));
        return list;
    }
}
