/*
 * Stand-in for the IM server behind the NetEase IM SDK (not reachable here): one in-memory world per
 * JVM that keeps accounts, teams, team members, chat rooms, room members and messages, checks every
 * request against them and hands each message to the listeners of its receivers.
 *
 * The world lives in a map kept in the system properties and holds JDK types only (maps, lists,
 * strings, numbers): the backend stand-in runs outside Robolectric's sandbox and the app inside it,
 * so this class is loaded twice, and both copies must see the same world. Listeners are
 * java.util.function.Consumer for the same reason.
 *
 * Hooks for the backend stand-in: registerAccount, setUserInfo, createTeam, addTeamMembers,
 * updateTeamServerExtension, createChatRoom, setChatRoomMute, setChatRoomMemberType.
 * Hooks for tests acting as another account: sendText, enterChatRoom.
 */
package stub.nim;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * Keeps accounts, teams, rooms, messages, read marks and clear marks as nested JDK maps and lists
 * inside one shared map, and the methods that read or change these tables lock that map. A refused
 * request throws Fail with its result code, and the public entry points that return an int code
 * catch it. Each accepted send and each team or room change adds a message stamped by clock() to
 * the common message list. publish() then calls every listener once per receiving account, while
 * the lock is still held, with a deep copy. history() and recent() rebuild each account's view
 * from that list, skipping messages at or before the account's clear time; recent() also counts as
 * unread the messages from others newer than the account's read mark.
 */
@SuppressWarnings("unchecked")
public final class NimServer {

    /** A refused request; code is the IM result code the client reports. */
    public static final class Fail extends RuntimeException {
        public final int code;

        public Fail(int code) {
            super("IM code " + code);
            this.code = code;
        }
    }

    public static final int OK = 200, BAD_LOGIN = 302, FORBIDDEN = 403, NOT_FOUND = 404, TOO_LONG = 405,
            TEAM_NO_RIGHT = 802, TEAM_NONE = 803, TEAM_NOT_MEMBER = 804, TEAM_APPLIED = 808, TEAM_ALREADY_IN = 809,
            ROOM_NOT_IN = 13002, ROOM_BLACK = 13003, MEMBER_MUTED = 13004, ROOM_MUTED = 13006;
    static final int MAX_ANNOUNCEMENT = 4096;

    private static final Map<String, Object> W = world();

    private NimServer() {
    }

    private static Map<String, Object> world() {
        Properties p = System.getProperties();
        synchronized (p) {
            Object o = p.get("stub.nim.world");
            if (o == null) {
                Map<String, Object> w = new ConcurrentHashMap<>();
                w.put("accounts", new HashMap<String, Object>());
                w.put("teams", new LinkedHashMap<String, Object>());
                w.put("rooms", new LinkedHashMap<String, Object>());
                w.put("msgs", new ArrayList<Object>());
                w.put("reads", new HashMap<String, Object>());
                w.put("cleared", new HashMap<String, Object>());
                w.put("listeners", new CopyOnWriteArrayList<Object>());
                w.put("clock", new AtomicLong());
                w.put("seq", new AtomicLong(100000));
                p.put("stub.nim.world", w);
                o = w;
            }
            return (Map<String, Object>) o;
        }
    }

    private static Map<String, Object> m(Object o) {
        return (Map<String, Object>) o;
    }

    private static Map<String, Object> table(String name) {
        return m(W.get(name));
    }

    private static List<Map<String, Object>> msgs() {
        return (List<Map<String, Object>>) W.get("msgs");
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /** A deep copy, so that no caller holds the world's own maps. */
    static <T> T copy(T o) {
        if (o instanceof Map) {
            Map<String, Object> c = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : m(o).entrySet()) c.put(e.getKey(), copy(e.getValue()));
            return (T) c;
        }
        if (o instanceof List) {
            List<Object> c = new ArrayList<>();
            for (Object x : (List<Object>) o) c.add(copy(x));
            return (T) c;
        }
        return o;
    }

    /** Strictly increasing milliseconds, so that messages keep their order. */
    static long clock() {
        return ((AtomicLong) W.get("clock")).updateAndGet(v -> Math.max(v + 1, System.currentTimeMillis()));
    }

    private static String newId() {
        return String.valueOf(((AtomicLong) W.get("seq")).incrementAndGet());
    }

    // ---------------------------------------------------------------- listeners

    public static void addListener(Consumer<Map<String, Object>> listener) {
        ((List<Object>) W.get("listeners")).add(listener);
    }

    public static void removeListener(Consumer<Map<String, Object>> listener) {
        ((List<Object>) W.get("listeners")).remove(listener);
    }

    private static void publish(List<String> to, Map<String, Object> msg) {
        for (Object l : (List<Object>) W.get("listeners")) {
            for (String account : to) {
                ((Consumer<Map<String, Object>>) l).accept(obj("to", account, "msg", copy(msg)));
            }
        }
    }

    // ---------------------------------------------------------------- accounts

    /** Adds an account, or gives an existing one a new token. */
    public static void registerAccount(String account, String token) {
        registerAccount(account, token, null, null);
    }

    public static void registerAccount(String account, String token, String name, String avatar) {
        synchronized (W) {
            Map<String, Object> a = m(table("accounts").computeIfAbsent(account, k -> obj("account", k)));
            a.put("token", token);
            if (name != null) a.put("name", name);
            if (avatar != null) a.put("avatar", avatar);
        }
    }

    public static void setUserInfo(String account, String name, String avatar) {
        synchronized (W) {
            Map<String, Object> a = m(table("accounts").get(account));
            if (a == null) return;
            if (name != null) a.put("name", name);
            if (avatar != null) a.put("avatar", avatar);
        }
    }

    /** {account, name, avatar} of a known account, or null. */
    public static Map<String, Object> user(String account) {
        synchronized (W) {
            Map<String, Object> a = m(table("accounts").get(account));
            return a == null ? null : obj("account", account, "name", a.get("name"), "avatar", a.get("avatar"));
        }
    }

    public static int login(String account, String token) {
        synchronized (W) {
            Map<String, Object> a = account == null ? null : m(table("accounts").get(account));
            return a != null && token != null && token.equals(a.get("token")) ? OK : BAD_LOGIN;
        }
    }

    // ---------------------------------------------------------------- teams

    /**
     * Creates a team owned by {@code owner} (tid null: a new id), joinMode 0 free, 1 apply, 2 private;
     * the other accounts become normal members. Returns the team id.
     */
    public static String createTeam(String tid, String owner, String name, int joinMode, String... members) {
        synchronized (W) {
            String id = tid == null ? newId() : tid;
            Map<String, Object> t = obj("tid", id, "name", name, "owner", owner, "joinMode", joinMode,
                    "announcement", "", "intro", "", "icon", "", "extServer", "", "createTime", clock(),
                    "members", new LinkedHashMap<String, Object>(), "notify", new HashMap<String, Object>(),
                    "applies", new ArrayList<Object>());
            table("teams").put(id, t);
            teamMembers(t).put(owner, newTeamMember(owner, "Owner"));
            for (String a : members) teamMembers(t).putIfAbsent(a, newTeamMember(a, "Normal"));
            return id;
        }
    }

    public static void addTeamMembers(String tid, String... accounts) {
        synchronized (W) {
            Map<String, Object> t = team(tid);
            List<String> added = new ArrayList<>();
            for (String a : accounts) {
                if (teamMembers(t).putIfAbsent(a, newTeamMember(a, "Normal")) == null) added.add(a);
            }
            if (!added.isEmpty()) notifyTeam(t, str(t.get("owner")), "InviteMember", obj("targets", added), null);
        }
    }

    /** Sets the server extension of a team and tells every member (UpdateTeam, field Ext_Server). */
    public static void updateTeamServerExtension(String operator, String tid, String ext) {
        synchronized (W) {
            Map<String, Object> t = team(tid);
            t.put("extServer", ext);
            notifyTeam(t, operator, "UpdateTeam", obj("fields", obj("Ext_Server", ext)), null);
        }
    }

    private static Map<String, Object> newTeamMember(String account, String type) {
        return obj("account", account, "type", type, "mute", false, "nick", "", "joinTime", clock());
    }

    private static Map<String, Object> teamMembers(Map<String, Object> t) {
        return m(t.get("members"));
    }

    private static Map<String, Object> team(String tid) {
        Map<String, Object> t = tid == null ? null : m(table("teams").get(tid));
        if (t == null) throw new Fail(TEAM_NONE);
        return t;
    }

    private static String str(Object o) {
        return o == null ? null : o.toString();
    }

    private static String typeOf(Map<String, Object> t, String account) {
        Map<String, Object> mem = m(teamMembers(t).get(account));
        return mem == null ? null : str(mem.get("type"));
    }

    private static boolean isTeamAdmin(Map<String, Object> t, String account) {
        String type = typeOf(t, account);
        return "Owner".equals(type) || "Manager".equals(type);
    }

    /** The team (with members and the notify setting of each) or null. */
    public static Map<String, Object> teamInfo(String tid) {
        synchronized (W) {
            return copy(m(table("teams").get(tid)));
        }
    }

    public static List<Map<String, Object>> teamsOf(String account) {
        synchronized (W) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object t : table("teams").values()) {
                if (teamMembers(m(t)).containsKey(account)) list.add(copy(m(t)));
            }
            return list;
        }
    }

    /** Free team: joins at once (OK). Apply team: records the application (808). Private: 802. */
    public static int applyJoinTeam(String account, String tid, String postscript) {
        synchronized (W) {
            Map<String, Object> t = team(tid);
            if (teamMembers(t).containsKey(account)) throw new Fail(TEAM_ALREADY_IN);
            int mode = ((Number) t.get("joinMode")).intValue();
            if (mode == 2) throw new Fail(TEAM_NO_RIGHT);
            if (mode == 1) {
                ((List<Object>) t.get("applies")).add(obj("account", account, "postscript", postscript, "time", clock()));
                throw new Fail(TEAM_APPLIED);
            }
            teamMembers(t).put(account, newTeamMember(account, "Normal"));
            notifyTeam(t, account, "PassTeamApply", obj("targets", list(account)), null);
            return OK;
        }
    }

    public static void dismissTeam(String operator, String tid) {
        synchronized (W) {
            Map<String, Object> t = team(tid);
            if (!"Owner".equals(typeOf(t, operator))) throw new Fail(TEAM_NO_RIGHT);
            List<String> all = new ArrayList<>(teamMembers(t).keySet());
            notifyTeam(t, operator, "DismissTeam", obj(), all);
            table("teams").remove(tid);
        }
    }

    public static void quitTeam(String account, String tid) {
        synchronized (W) {
            Map<String, Object> t = team(tid);
            String type = typeOf(t, account);
            if (type == null) throw new Fail(TEAM_NOT_MEMBER);
            if ("Owner".equals(type)) throw new Fail(TEAM_NO_RIGHT);
            List<String> all = new ArrayList<>(teamMembers(t).keySet());
            teamMembers(t).remove(account);
            notifyTeam(t, account, "LeaveTeam", obj("targets", list(account)), all);
        }
    }

    public static void removeTeamMember(String operator, String tid, String account) {
        synchronized (W) {
            Map<String, Object> t = team(tid);
            String target = typeOf(t, account);
            if (target == null) throw new Fail(TEAM_NOT_MEMBER);
            checkOver(t, operator, target);
            List<String> all = new ArrayList<>(teamMembers(t).keySet());
            teamMembers(t).remove(account);
            notifyTeam(t, operator, "KickMember", obj("targets", list(account)), all);
        }
    }

    /** The owner acts on anyone else; a manager only on normal members. */
    private static void checkOver(Map<String, Object> t, String operator, String targetType) {
        String self = typeOf(t, operator);
        boolean ok = "Owner".equals(self) && !"Owner".equals(targetType)
                || "Manager".equals(self) && "Normal".equals(targetType);
        if (!ok) throw new Fail(TEAM_NO_RIGHT);
    }

    public static List<Map<String, Object>> setTeamManagers(String operator, String tid, List<String> accounts, boolean manager) {
        synchronized (W) {
            Map<String, Object> t = team(tid);
            if (!"Owner".equals(typeOf(t, operator))) throw new Fail(TEAM_NO_RIGHT);
            List<Map<String, Object>> changed = new ArrayList<>();
            for (String a : accounts) {
                Map<String, Object> mem = m(teamMembers(t).get(a));
                if (mem == null) throw new Fail(TEAM_NOT_MEMBER);
                if ("Owner".equals(mem.get("type"))) throw new Fail(TEAM_NO_RIGHT);
            }
            for (String a : accounts) {
                Map<String, Object> mem = m(teamMembers(t).get(a));
                mem.put("type", manager ? "Manager" : "Normal");
                changed.add(copy(mem));
            }
            notifyTeam(t, operator, manager ? "AddTeamManager" : "RemoveTeamManager", obj("targets", new ArrayList<>(accounts)), null);
            return changed;
        }
    }

    public static void muteTeamMember(String operator, String tid, String account, boolean mute) {
        synchronized (W) {
            Map<String, Object> t = team(tid);
            Map<String, Object> mem = m(teamMembers(t).get(account));
            if (mem == null) throw new Fail(TEAM_NOT_MEMBER);
            checkOver(t, operator, str(mem.get("type")));
            mem.put("mute", mute);
            notifyTeam(t, operator, "MuteTeamMember", obj("targets", list(account), "mute", mute), null);
        }
    }

    /** The message-notify setting (All, Manager, Mute) of one member for one team. */
    public static void setTeamNotify(String account, String tid, String notifyType) {
        synchronized (W) {
            Map<String, Object> t = team(tid);
            if (!teamMembers(t).containsKey(account)) throw new Fail(TEAM_NOT_MEMBER);
            m(t.get("notify")).put(account, notifyType);
        }
    }

    /** Changes one field (TeamFieldEnum name) of a team; owner and managers only. */
    public static void updateTeamField(String operator, String tid, String field, String value) {
        synchronized (W) {
            Map<String, Object> t = team(tid);
            if (!isTeamAdmin(t, operator)) throw new Fail(TEAM_NO_RIGHT);
            if ("Announcement".equals(field) && value != null && value.length() > MAX_ANNOUNCEMENT) throw new Fail(TOO_LONG);
            String key;
            switch (field) {
                case "Name": key = "name"; break;
                case "Announcement": key = "announcement"; break;
                case "Introduce": key = "intro"; break;
                case "ICON": key = "icon"; break;
                case "Ext_Server": key = "extServer"; break;
                case "VerifyType": key = "joinMode"; break;
                default: key = "ext"; break;
            }
            t.put(key, "joinMode".equals(key) ? (Object) Integer.valueOf(value) : value);
            notifyTeam(t, operator, "UpdateTeam", obj("fields", obj(field, value)), null);
        }
    }

    private static void notifyTeam(Map<String, Object> t, String operator, String type, Map<String, Object> body,
                                   List<String> to) {
        body.put("type", type);
        body.put("operator", operator);
        Map<String, Object> msg = newMsg(operator, "Team", str(t.get("tid")), "notification", null, JSON.toJSONString(body));
        msg.put("time", clock());
        msgs().add(msg);
        publish(to != null ? to : new ArrayList<>(teamMembers(t).keySet()), msg);
    }

    private static List<String> list(String... a) {
        List<String> l = new ArrayList<>();
        Collections.addAll(l, a);
        return l;
    }

    // ---------------------------------------------------------------- chat rooms

    /** Creates a chat room (roomId null: a new id) whose creator is {@code creator}; returns the id. */
    public static String createChatRoom(String roomId, String creator, String name) {
        synchronized (W) {
            String id = roomId == null ? newId() : roomId;
            Map<String, Object> r = obj("roomId", id, "name", name, "creator", creator, "announcement", "",
                    "broadcastUrl", "", "mute", false, "ext", "{}", "members", new LinkedHashMap<String, Object>());
            table("rooms").put(id, r);
            roomMembers(r).put(creator, newRoomMember(creator, "CREATOR", false));
            return id;
        }
    }

    /** Mutes (or unmutes) the whole room: then only its creator and admins may speak. */
    public static void setChatRoomMute(String roomId, boolean mute) {
        synchronized (W) {
            Map<String, Object> r = room(roomId);
            r.put("mute", mute);
            notifyRoom(r, str(r.get("creator")), mute ? "ChatRoomRoomMuted" : "ChatRoomRoomDeMuted", obj(), null);
        }
    }

    /** Sets the member type (CREATOR, ADMIN, NORMAL, GUEST, LIMITED) of an account in a room. */
    public static void setChatRoomMemberType(String roomId, String account, String type) {
        synchronized (W) {
            Map<String, Object> r = room(roomId);
            m(roomMembers(r).computeIfAbsent(account, a -> newRoomMember(a, type, false))).put("type", type);
        }
    }

    /** Lets a test act as {@code account} entering a room; returns the IM code. */
    public static int enterChatRoom(String account, String roomId) {
        try {
            enterRoom(account, roomId, null, null);
            return OK;
        } catch (Fail f) {
            return f.code;
        }
    }

    private static Map<String, Object> newRoomMember(String account, String type, boolean online) {
        Map<String, Object> a = m(table("accounts").get(account));
        return obj("account", account, "type", type, "muted", false, "tempMuted", false, "black", false,
                "online", online, "nick", a == null ? null : a.get("name"), "avatar", a == null ? null : a.get("avatar"),
                "enterTime", clock());
    }

    private static Map<String, Object> roomMembers(Map<String, Object> r) {
        return m(r.get("members"));
    }

    private static Map<String, Object> room(String roomId) {
        Map<String, Object> r = roomId == null ? null : m(table("rooms").get(roomId));
        if (r == null) throw new Fail(NOT_FOUND);
        return r;
    }

    private static String roomType(Map<String, Object> r, String account) {
        Map<String, Object> mem = m(roomMembers(r).get(account));
        return mem == null ? null : str(mem.get("type"));
    }

    private static boolean isRoomAdmin(Map<String, Object> r, String account) {
        String type = roomType(r, account);
        return "CREATOR".equals(type) || "ADMIN".equals(type);
    }

    /** Returns {room, member}. */
    public static Map<String, Object> enterRoom(String account, String roomId, String nick, String avatar) {
        synchronized (W) {
            Map<String, Object> r = room(roomId);
            Map<String, Object> mem = m(roomMembers(r).computeIfAbsent(account, a -> newRoomMember(a, "GUEST", false)));
            if (Boolean.TRUE.equals(mem.get("black"))) throw new Fail(ROOM_BLACK);
            boolean was = Boolean.TRUE.equals(mem.get("online"));
            mem.put("online", true);
            mem.put("enterTime", clock());
            if (nick != null) mem.put("nick", nick);
            if (avatar != null) mem.put("avatar", avatar);
            if (!was) {
                List<String> others = onlineMembers(r);
                others.remove(account);
                notifyRoom(r, account, "ChatRoomMemberIn", obj("targets", list(account)), others);
            }
            return obj("room", roomInfo(r), "member", copy(mem));
        }
    }

    public static void exitRoom(String account, String roomId) {
        synchronized (W) {
            Map<String, Object> r = m(table("rooms").get(roomId));
            Map<String, Object> mem = r == null ? null : m(roomMembers(r).get(account));
            if (mem == null || !Boolean.TRUE.equals(mem.get("online"))) return;
            mem.put("online", false);
            notifyRoom(r, account, "ChatRoomMemberExit", obj("targets", list(account)), null);
        }
    }

    private static List<String> onlineMembers(Map<String, Object> r) {
        List<String> l = new ArrayList<>();
        for (Object o : roomMembers(r).values()) {
            if (Boolean.TRUE.equals(m(o).get("online"))) l.add(str(m(o).get("account")));
        }
        return l;
    }

    private static Map<String, Object> roomInfo(Map<String, Object> r) {
        Map<String, Object> c = copy(r);
        c.remove("members");
        c.put("online", onlineMembers(r).size());
        return c;
    }

    public static Map<String, Object> roomInfo(String roomId) {
        synchronized (W) {
            return roomInfo(room(roomId));
        }
    }

    public static List<Map<String, Object>> roomMembersByIds(String roomId, List<String> accounts) {
        synchronized (W) {
            Map<String, Object> r = room(roomId);
            List<Map<String, Object>> l = new ArrayList<>();
            for (String a : accounts) {
                Object mem = roomMembers(r).get(a);
                if (mem != null) l.add(copy(m(mem)));
            }
            return l;
        }
    }

    /** query: NORMAL (fixed members), ONLINE_NORMAL (fixed members online), GUEST (online guests). */
    public static List<Map<String, Object>> roomMembersByType(String roomId, String query, long before, int limit) {
        synchronized (W) {
            Map<String, Object> r = room(roomId);
            List<Map<String, Object>> l = new ArrayList<>();
            for (Object o : roomMembers(r).values()) {
                Map<String, Object> mem = m(o);
                boolean guest = "GUEST".equals(mem.get("type"));
                boolean online = Boolean.TRUE.equals(mem.get("online"));
                boolean match = "GUEST".equals(query) ? guest && online
                        : !guest && (!"ONLINE_NORMAL".equals(query) || online);
                if (match && (before <= 0 || ((Number) mem.get("enterTime")).longValue() < before)) l.add(copy(mem));
            }
            l.sort((a, b) -> Long.compare(((Number) b.get("enterTime")).longValue(), ((Number) a.get("enterTime")).longValue()));
            return l.size() > limit ? new ArrayList<>(l.subList(0, limit)) : l;
        }
    }

    /** Creator and admins mute others; nobody mutes the creator, and an admin mutes no admin. */
    public static Map<String, Object> markRoomMuted(String operator, String roomId, String account, boolean mute) {
        synchronized (W) {
            Map<String, Object> r = room(roomId);
            Map<String, Object> mem = m(roomMembers(r).get(account));
            if (mem == null) throw new Fail(NOT_FOUND);
            String self = roomType(r, operator);
            String target = str(mem.get("type"));
            boolean ok = "CREATOR".equals(self) && !"CREATOR".equals(target)
                    || "ADMIN".equals(self) && !"CREATOR".equals(target) && !"ADMIN".equals(target);
            if (!ok) throw new Fail(FORBIDDEN);
            mem.put("muted", mute);
            notifyRoom(r, operator, mute ? "ChatRoomMemberMuteAdd" : "ChatRoomMemberMuteRemove", obj("targets", list(account)), null);
            return copy(mem);
        }
    }

    public static Map<String, Object> markRoomManager(String operator, String roomId, String account, boolean manager) {
        synchronized (W) {
            Map<String, Object> r = room(roomId);
            if (!"CREATOR".equals(roomType(r, operator)) || operator.equals(account)) throw new Fail(FORBIDDEN);
            Map<String, Object> mem = m(roomMembers(r).computeIfAbsent(account, a -> newRoomMember(a, "NORMAL", false)));
            mem.put("type", manager ? "ADMIN" : "NORMAL");
            notifyRoom(r, operator, manager ? "ChatRoomManagerAdd" : "ChatRoomManagerRemove", obj("targets", list(account)), null);
            return copy(mem);
        }
    }

    /** Creator and admins change name, announcement, broadcast url, extension (null: unchanged). */
    public static void updateRoom(String operator, String roomId, String name, String announcement, String broadcastUrl,
                                  String extJson, boolean notify, String notifyExtJson) {
        synchronized (W) {
            Map<String, Object> r = room(roomId);
            if (!isRoomAdmin(r, operator)) throw new Fail(FORBIDDEN);
            if (announcement != null && announcement.length() > MAX_ANNOUNCEMENT) throw new Fail(TOO_LONG);
            if (name != null) r.put("name", name);
            if (announcement != null) r.put("announcement", announcement);
            if (broadcastUrl != null) r.put("broadcastUrl", broadcastUrl);
            if (extJson != null) r.put("ext", extJson);
            if (notify) {
                Map<String, Object> body = obj();
                if (notifyExtJson != null) body.put("ext", JSON.parseObject(notifyExtJson));
                notifyRoom(r, operator, "ChatRoomInfoUpdated", body, null);
            }
        }
    }

    private static void notifyRoom(Map<String, Object> r, String operator, String type, Map<String, Object> body,
                                   List<String> to) {
        body.put("type", type);
        body.put("operator", operator);
        List<String> nicks = new ArrayList<>();
        Object targets = body.get("targets");
        if (targets != null) {
            for (Object a : (List<Object>) targets) {
                Map<String, Object> mem = m(roomMembers(r).get(str(a)));
                nicks.add(mem == null ? null : str(mem.get("nick")));
            }
            body.put("targetNicks", nicks);
        }
        Map<String, Object> msg = newMsg(operator, "ChatRoom", str(r.get("roomId")), "notification", null, JSON.toJSONString(body));
        msg.put("time", clock());
        msgs().add(msg);
        publish(to != null ? to : onlineMembers(r), msg);
    }

    // ---------------------------------------------------------------- messages

    static Map<String, Object> newMsg(String from, String sessionType, String sessionId, String msgType, String content,
                                      String attach) {
        Map<String, Object> a = from == null ? null : m(table("accounts").get(from));
        return obj("uuid", UUID.randomUUID().toString(), "from", from, "fromNick", a == null ? null : a.get("name"),
                "sessionType", sessionType, "sessionId", sessionId, "msgType", msgType, "content", content,
                "attach", attach, "remoteExt", null, "pushContent", null, "pushPayload", null, "time", 0L);
    }

    /**
     * Stores a message sent by msg.from and hands it to every receiver: the other members of a team,
     * the other members online in a room, or the other account of a P2P session. Returns its time.
     */
    public static long send(Map<String, Object> msg) {
        synchronized (W) {
            String from = str(msg.get("from"));
            String id = str(msg.get("sessionId"));
            List<String> to;
            switch (str(msg.get("sessionType"))) {
                case "Team": {
                    Map<String, Object> t = team(id);
                    Map<String, Object> mem = m(teamMembers(t).get(from));
                    if (mem == null) throw new Fail(TEAM_NOT_MEMBER);
                    if (Boolean.TRUE.equals(mem.get("mute"))) throw new Fail(MEMBER_MUTED);
                    to = new ArrayList<>(teamMembers(t).keySet());
                    break;
                }
                case "ChatRoom": {
                    Map<String, Object> r = room(id);
                    Map<String, Object> mem = m(roomMembers(r).get(from));
                    if (mem == null || !Boolean.TRUE.equals(mem.get("online"))) throw new Fail(ROOM_NOT_IN);
                    if (Boolean.TRUE.equals(mem.get("muted")) || Boolean.TRUE.equals(mem.get("tempMuted"))) throw new Fail(MEMBER_MUTED);
                    if (Boolean.TRUE.equals(r.get("mute")) && !isRoomAdmin(r, from)) throw new Fail(ROOM_MUTED);
                    to = onlineMembers(r);
                    break;
                }
                case "P2P":
                    if (!table("accounts").containsKey(id)) throw new Fail(NOT_FOUND);
                    to = list(id);
                    break;
                default:
                    throw new Fail(NOT_FOUND);
            }
            to.remove(from);
            Map<String, Object> stored = copy(msg);
            long time = clock();
            stored.put("time", time);
            msgs().add(stored);
            publish(to, stored);
            return time;
        }
    }

    /** Lets a test act as {@code from} sending a text; returns the IM code. */
    public static int sendText(String from, String sessionType, String sessionId, String text) {
        try {
            send(newMsg(from, sessionType, sessionId, "text", text, null));
            return OK;
        } catch (Fail f) {
            return f.code;
        }
    }

    private static boolean inSession(String account, Map<String, Object> msg) {
        String type = str(msg.get("sessionType"));
        String id = str(msg.get("sessionId"));
        if ("Team".equals(type)) {
            Map<String, Object> t = m(table("teams").get(id));
            return t != null && teamMembers(t).containsKey(account);
        }
        return "P2P".equals(type) && (account.equals(id) || account.equals(msg.get("from")));
    }

    private static String peer(String account, Map<String, Object> msg) {
        return "P2P".equals(msg.get("sessionType")) && account.equals(msg.get("sessionId"))
                ? str(msg.get("from")) : str(msg.get("sessionId"));
    }

    private static long cleared(String account) {
        Object t = table("cleared").get(account);
        return t == null ? 0 : ((Number) t).longValue();
    }

    /** The last {@code limit} messages of a session as {@code account} sees it, oldest first. */
    public static List<Map<String, Object>> history(String account, String sessionType, String sessionId, long before, int limit) {
        synchronized (W) {
            List<Map<String, Object>> l = new ArrayList<>();
            long from = "ChatRoom".equals(sessionType) ? 0 : cleared(account);
            for (Map<String, Object> msg : msgs()) {
                long time = ((Number) msg.get("time")).longValue();
                if (!sessionType.equals(msg.get("sessionType")) || time <= from || before > 0 && time >= before) continue;
                if ("P2P".equals(sessionType) ? sessionId.equals(peer(account, msg)) : sessionId.equals(msg.get("sessionId"))) {
                    l.add(copy(msg));
                }
            }
            return l.size() > limit ? new ArrayList<>(l.subList(l.size() - limit, l.size())) : l;
        }
    }

    /** One entry per team or P2P session of {@code account}: {contactId, sessionType, msg, unread}, newest first. */
    public static List<Map<String, Object>> recent(String account) {
        synchronized (W) {
            Map<String, Map<String, Object>> last = new LinkedHashMap<>();
            Map<String, Integer> unread = new HashMap<>();
            long from = cleared(account);
            for (Map<String, Object> msg : msgs()) {
                if (((Number) msg.get("time")).longValue() <= from || !inSession(account, msg)) continue;
                String key = msg.get("sessionType") + "|" + peer(account, msg);
                last.remove(key);
                last.put(key, msg);
                Object read = table("reads").get(account + "|" + key);
                if (!account.equals(msg.get("from")) && (read == null || ((Number) read).longValue() < ((Number) msg.get("time")).longValue())) {
                    unread.merge(key, 1, Integer::sum);
                }
            }
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> e : last.entrySet()) {
                Map<String, Object> msg = e.getValue();
                l.add(0, obj("contactId", peer(account, msg), "sessionType", msg.get("sessionType"), "msg", copy(msg),
                        "unread", unread.getOrDefault(e.getKey(), 0)));
            }
            return l;
        }
    }

    public static void markRead(String account, String sessionType, String sessionId) {
        synchronized (W) {
            table("reads").put(account + "|" + sessionType + "|" + sessionId, clock());
        }
    }

    /** Forgets the messages {@code account} has so far (its local message store was cleared). */
    public static void clearHistory(String account) {
        synchronized (W) {
            table("cleared").put(account, clock());
        }
    }

    static JSONObject parse(String json) {
        return json == null ? null : JSON.parseObject(json);
    }
}
