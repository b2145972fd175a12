/*
 * Stand-in backend (see BackendServer): the chat-room endpoints. Rooms (validity, status, type, radio,
 * live channel) come from stubs/data/chatroom.json and are also created in the IM stand-in (NimServer)
 * with their creator, members and announcement; room votes and the users' choices are kept here.
 * user/10014 room info, live/10002 live channel, user/10004 create vote, user/10006 current vote,
 * user/10005 vote, user/10015 mute the whole room.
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

final class ChatRoomRoutes {
    static final Map<String, JSONObject> ROOMS = new ConcurrentHashMap<>();
    /** Votes of each room (or team), oldest first; the last one is the current vote. */
    static final Map<String, List<JSONObject>> VOTES = new ConcurrentHashMap<>();
    private static final AtomicLong SEQ = new AtomicLong(5000);

    private ChatRoomRoutes() {
    }

    static void register() throws Exception {
        File file = new File(BackendServer.dataDir(), "chatroom.json");
        JSONArray rooms = JSONObject.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getJSONArray("rooms");
        for (int i = 0; i < rooms.size(); i++) {
            JSONObject room = rooms.getJSONObject(i);
            String id = room.getString("roomId");
            String creator = room.getString("creator");
            ROOMS.put(id, room);
            NimServer.createChatRoom(id, creator, room.getString("name"));
            if (!room.getString("announcement").isEmpty()) {
                NimServer.updateRoom(creator, id, null, room.getString("announcement"), null, null, false, null);
            }
            for (Map.Entry<String, Object> member : room.getJSONObject("members").entrySet()) {
                NimServer.setChatRoomMemberType(id, member.getKey(), member.getValue().toString());
            }
        }
        BackendServer.route("/app/user/10014", r -> withUser(r, user -> roomInfo(r)));
        BackendServer.route("/app/live/10002", r -> withUser(r, user -> live(r)));
        BackendServer.route("/app/user/10015", r -> withUser(r, user -> muteAll(r, user)));
        BackendServer.route("/app/user/10004", r -> withUser(r, user -> createVote(r, user)));
        BackendServer.route("/app/user/10006", r -> withUser(r, user -> currentVote(r, user)));
        BackendServer.route("/app/user/10005", r -> withUser(r, user -> vote(r, user)));
    }

    interface Action {
        JSONObject run(JSONObject user) throws Exception;
    }

    private static JSONObject withUser(BackendServer.Request r, Action action) throws Exception {
        JSONObject user = Store.user(r);
        return user == null ? Store.needLogin() : action.run(user);
    }

    private static JSONObject roomInfo(BackendServer.Request r) {
        JSONObject room = ROOMS.get(String.valueOf(r.params().getString("roomId")));
        if (room == null) {
            return BackendServer.fail("104", "聊天室不存在！");
        }
        JSONObject info = new JSONObject();
        long validity = room.getLongValue("validityDate");
        info.put("validityDate", validity);
        // a timed room (type 1) is over once its validity has passed
        info.put("status", room.getIntValue("type") == 1 && validity <= System.currentTimeMillis() ? 3 : room.getIntValue("status"));
        info.put("type", room.getIntValue("type"));
        info.put("enterNums", room.getIntValue("enterNums"));
        info.put("radio", room.getString("radio").isEmpty() ? "" : BackendServer.fileUrl(room.getString("radio")));
        info.put("name", room.getString("name"));
        info.put("avatar", room.getString("avatar"));
        JSONObject params = new JSONObject();
        params.put("chatRoom", info);
        return BackendServer.ok(params);
    }

    private static JSONObject live(BackendServer.Request r) {
        JSONObject room = ROOMS.get(String.valueOf(r.params().getString("roomId")));
        if (room == null) {
            return BackendServer.fail("104", "聊天室不存在！");
        }
        JSONObject params = new JSONObject();
        JSONObject live = room.getJSONObject("live");
        if (live != null) {
            String stream = BackendServer.fileUrl(live.getString("stream"));
            JSONObject channel = new JSONObject();
            channel.put("hlsPullUrl", stream);
            channel.put("httpPullUrl", stream);
            channel.put("rtmpPullUrl", stream);
            channel.put("shareUrl", stream);
            channel.put("name", live.getString("name"));
            channel.put("coverUrl", "");
            params.put("channel", channel);
        }
        return BackendServer.ok(params);
    }

    /** The member type (CREATOR, ADMIN, ...) of the user in the room, or null. */
    private static String memberType(String roomId, JSONObject user) {
        try {
            List<Map<String, Object>> members = NimServer.roomMembersByIds(roomId, Collections.singletonList(user.getString("userNum")));
            return members.isEmpty() ? null : String.valueOf(members.get(0).get("type"));
        } catch (NimServer.Fail e) {
            return null;
        }
    }

    private static boolean isManager(String roomId, JSONObject user) {
        String type = memberType(roomId, user);
        return "CREATOR".equals(type) || "ADMIN".equals(type);
    }

    private static JSONObject muteAll(BackendServer.Request r, JSONObject user) {
        String roomId = String.valueOf(r.params().getString("roomId"));
        if (!ROOMS.containsKey(roomId)) {
            return BackendServer.fail("104", "聊天室不存在！");
        }
        if (!isManager(roomId, user)) {
            return BackendServer.fail("105", "权限不足！");
        }
        NimServer.setChatRoomMute(roomId, r.params().getBooleanValue("mute"));
        return BackendServer.ok(null);
    }

    private static JSONObject createVote(BackendServer.Request r, JSONObject user) throws Exception {
        JSONObject p = r.params();
        String roomId = String.valueOf(p.getString("roomId"));
        if (!ROOMS.containsKey(roomId)) {
            return BackendServer.fail("104", "聊天室不存在！");
        }
        if (!isManager(roomId, user)) {
            return BackendServer.fail("105", "权限不足，无法发起投票！");
        }
        String title = p.getString("title");
        if (title == null || title.trim().isEmpty()) {
            return BackendServer.fail("106", "请输入投票主题！");
        }
        long endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(String.valueOf(p.getString("endTime"))).getTime();
        if (endTime <= System.currentTimeMillis()) {
            return BackendServer.fail("106", "结束时间需大于当前时间！");
        }
        String voteId = String.valueOf(SEQ.incrementAndGet());
        JSONArray items = new JSONArray();
        for (int i = 1; i <= 10; i++) {
            String text = p.getString("opt" + i);
            if (text != null && !text.trim().isEmpty()) {
                JSONObject item = new JSONObject();
                item.put("voteItemId", voteId + "_" + i);
                item.put("voteItemText", text.trim());
                items.add(item);
            }
        }
        if (items.isEmpty()) {
            return BackendServer.fail("106", "至少选择一个选项！");
        }
        JSONObject vote = new JSONObject();
        vote.put("voteId", voteId);
        vote.put("title", title.trim());
        vote.put("endTime", endTime);
        vote.put("items", items);
        vote.put("choices", new ConcurrentHashMap<String, String>());
        VOTES.computeIfAbsent(roomId, k -> Collections.synchronizedList(new ArrayList<>())).add(vote);
        JSONObject params = new JSONObject();
        params.put("voteId", voteId);
        return BackendServer.ok(params);
    }

    @SuppressWarnings("unchecked")
    private static JSONObject currentVote(BackendServer.Request r, JSONObject user) {
        return currentVote(String.valueOf(r.params().getString("roomId")), user);
    }

    /** The current vote of a room or team (TeamRoutes answers user/10019 with it too). */
    @SuppressWarnings("unchecked")
    static JSONObject currentVote(String roomId, JSONObject user) {
        List<JSONObject> votes = VOTES.get(roomId);
        if (votes == null || votes.isEmpty()) {
            return BackendServer.fail("107", "投票不存在！");
        }
        JSONObject vote = votes.get(votes.size() - 1);
        Map<String, String> choices = (Map<String, String>) vote.get("choices");
        String mine = choices.get(user.getString("uid"));
        JSONArray items = new JSONArray();
        for (Object o : vote.getJSONArray("items")) {
            JSONObject item = new JSONObject((JSONObject) o);
            int turnout = Collections.frequency(choices.values(), item.getString("voteItemId"));
            item.put("voteItemTurnout", turnout);
            item.put("status", item.getString("voteItemId").equals(mine) ? 1 : 0);
            items.add(item);
        }
        JSONObject info = new JSONObject();
        info.put("voteId", vote.getString("voteId"));
        info.put("title", vote.getString("title"));
        info.put("endTime", vote.getLongValue("endTime"));
        info.put("myVote", mine == null ? "" : mine);
        info.put("allNum", choices.size());
        info.put("items", items);
        return BackendServer.ok(info);
    }

    @SuppressWarnings("unchecked")
    private static JSONObject vote(BackendServer.Request r, JSONObject user) {
        String voteId = String.valueOf(r.params().getString("voteId"));
        String itemId = String.valueOf(r.params().getString("voteItemId"));
        for (List<JSONObject> votes : VOTES.values()) {
            for (JSONObject vote : votes) {
                if (!voteId.equals(vote.getString("voteId"))) {
                    continue;
                }
                if (vote.getLongValue("endTime") <= System.currentTimeMillis()) {
                    return BackendServer.fail("108", "投票已截止！");
                }
                for (Object o : vote.getJSONArray("items")) {
                    if (itemId.equals(((JSONObject) o).getString("voteItemId"))) {
                        ((Map<String, String>) vote.get("choices")).put(user.getString("uid"), itemId);
                        return BackendServer.ok(null);
                    }
                }
                return BackendServer.fail("107", "投票项不存在！");
            }
        }
        return BackendServer.fail("107", "投票不存在！");
    }
}
