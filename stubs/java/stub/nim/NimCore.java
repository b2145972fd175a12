/*
 * Stand-in for the client side of the NetEase IM SDK (not usable here): the signed-in account, the
 * observers the app registers, the futures whose callbacks are posted on the main thread, and the
 * conversion between the server world (NimServer) and the SDK model objects.
 */
package stub.nim;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.constant.MemberType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

@SuppressWarnings("unchecked")
public final class NimCore {
    static Context context;
    static SDKOptions options;
    static volatile String account;
    static MsgAttachmentParser parser;
    static boolean notificationOn = true;
    static StatusBarNotificationConfig statusConfig;
    static String chattingId = MsgService.MSG_CHATTING_ACCOUNT_NONE;
    static SessionTypeEnum chattingType = SessionTypeEnum.None;
    static final Set<String> rooms = Collections.synchronizedSet(new HashSet<String>());
    static final List<Observer<List<IMMessage>>> msgObservers = new CopyOnWriteArrayList<>();
    static final List<Observer<List<ChatRoomMessage>>> roomObservers = new CopyOnWriteArrayList<>();
    static final List<Observer<List<MessageReceipt>>> receiptObservers = new CopyOnWriteArrayList<>();
    static final List<Observer<List<RecentContact>>> recentObservers = new CopyOnWriteArrayList<>();
    private static Consumer<Map<String, Object>> listener;

    private NimCore() {
    }

    /** Starts the client: forgets the observers of an earlier start and logs in with {@code info} if valid. */
    public static synchronized void init(Context ctx, LoginInfo info, SDKOptions opts) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        options = opts;
        statusConfig = opts == null ? null : opts.statusBarNotificationConfig;
        parser = null;
        notificationOn = true;
        chattingId = MsgService.MSG_CHATTING_ACCOUNT_NONE;
        chattingType = SessionTypeEnum.None;
        rooms.clear();
        msgObservers.clear();
        roomObservers.clear();
        receiptObservers.clear();
        recentObservers.clear();
        if (listener != null) NimServer.removeListener(listener);
        listener = NimCore::onServerEvent;
        NimServer.addListener(listener);
        account = info != null && NimServer.login(info.getAccount(), info.getToken()) == NimServer.OK ? info.getAccount() : null;
    }

    public static boolean initialized() {
        return context != null;
    }

    /** The service of a type; like the SDK, only after init. */
    public static <T> T service(Class<T> clazz) {
        if (context == null) throw new IllegalStateException("SDK not initialized: call NIMClient.init first");
        Object s = NimServices.ALL.get(clazz);
        if (s == null) throw new IllegalArgumentException("no service " + clazz.getName());
        return clazz.cast(s);
    }

    public static void toggleNotification(boolean on) {
        notificationOn = on;
    }

    public static void statusConfig(StatusBarNotificationConfig config) {
        statusConfig = config;
    }

    public static String account() {
        return account;
    }

    // ---------------------------------------------------------------- futures

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A finished request; setCallback hands its outcome to the callback on the main thread. */
    static final class Call<T> implements AbortableFuture<T> {
        final int code;
        final T result;
        final Throwable error;
        volatile boolean aborted;

        Call(int code, T result, Throwable error) {
            this.code = code;
            this.result = result;
            this.error = error;
        }

        @Override
        public void setCallback(final RequestCallback<T> callback) {
            if (callback == null) return;
            post(new Runnable() {
                @Override
                public void run() {
                    if (aborted) return;
                    if (error != null) callback.onException(error);
                    else if (code == ResponseCode.RES_SUCCESS) callback.onSuccess(result);
                    else callback.onFailed(code);
                }
            });
        }

        @Override
        public boolean abort() {
            aborted = true;
            return true;
        }
    }

    /** Runs a request of the signed-in account against the server. */
    static <T> Call<T> call(Supplier<T> op) {
        // The request runs right here, on the caller's thread, so the returned future is already
        // finished and only its callback waits for the main thread; the IM SDK instead returns the
        // future before the server has answered.
        if (account == null) return new Call<>(ResponseCode.RES_UNLOGIN, null, null);
        try {
            return new Call<>(ResponseCode.RES_SUCCESS, op.get(), null);
        } catch (NimServer.Fail f) {
            return new Call<>(f.code, null, null);
        } catch (RuntimeException e) {
            return new Call<>(ResponseCode.RES_EXCEPTION, null, e);
        }
    }

    static <T> Call<T> done(int code, T result) {
        return new Call<>(code, result, null);
    }

    // ---------------------------------------------------------------- incoming

    private static void onServerEvent(final Map<String, Object> event) {
        final String to = (String) event.get("to");
        if (to == null || !to.equals(account)) return;
        post(new Runnable() {
            @Override
            public void run() {
                if (to.equals(account)) deliver((Map<String, Object>) event.get("msg"));
            }
        });
    }

    private static void deliver(Map<String, Object> map) {
        MessageImpl msg = message(map);
        if (msg.getSessionType() == SessionTypeEnum.ChatRoom) {
            if (!rooms.contains(msg.getSessionId())) return;
            List<ChatRoomMessage> list = new ArrayList<>();
            list.add(msg);
            for (Observer<List<ChatRoomMessage>> o : roomObservers) o.onEvent(list);
            return;
        }
        List<IMMessage> list = new ArrayList<>();
        list.add(msg);
        for (Observer<List<IMMessage>> o : msgObservers) o.onEvent(list);
        boolean chatting = msg.getSessionId().equals(chattingId) && msg.getSessionType() == chattingType;
        if (chatting) NimServer.markRead(account, msg.getSessionType().name(), msg.getSessionId());
        if (!recentObservers.isEmpty()) {
            List<RecentContact> changed = new ArrayList<>();
            for (RecentContact c : recentContacts()) {
                if (c.getContactId().equals(msg.getSessionId()) && c.getSessionType() == msg.getSessionType()) changed.add(c);
            }
            for (Observer<List<RecentContact>> o : recentObservers) o.onEvent(changed);
        }
        if (!chatting && !MsgService.MSG_CHATTING_ACCOUNT_ALL.equals(chattingId) && msg.getMsgType() != MsgTypeEnum.notification) {
            showNotification(msg);
        }
    }

    private static void showNotification(IMMessage msg) {
        StatusBarNotificationConfig cfg = statusConfig;
        if (!notificationOn || cfg == null || context == null) return;
        if (msg.getSessionType() == SessionTypeEnum.Team) {
            Map<String, Object> t = NimServer.teamInfo(msg.getSessionId());
            if (t != null && "Mute".equals(((Map<String, Object>) t.get("notify")).get(account))) return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        nm.createNotificationChannel(new NotificationChannel("nim_message", "消息提醒", NotificationManager.IMPORTANCE_DEFAULT));
        int icon = cfg.notificationSmallIconId != 0 ? cfg.notificationSmallIconId : context.getApplicationInfo().icon;
        Notification.Builder b = new Notification.Builder(context, "nim_message")
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(displayName(msg.getFromAccount()))
                .setContentText(cfg.hideContent ? "发来一条消息" : describe(msg))
                .setAutoCancel(true);
        if (cfg.notificationEntrance != null) {
            Intent intent = new Intent(context, cfg.notificationEntrance).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            b.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        nm.notify(msg.getSessionId().hashCode(), b.build());
    }

    // ---------------------------------------------------------------- messages

    public static MessageImpl newMessage(String sessionId, SessionTypeEnum type, MsgTypeEnum msgType, String content,
                                         MsgAttachment attachment) {
        MessageImpl m = new MessageImpl();
        m.uuid = UUID.randomUUID().toString();
        m.sessionId = sessionId;
        m.sessionType = type;
        m.from = account;
        m.direct = MsgDirectionEnum.Out;
        m.msgType = msgType;
        m.content = content;
        m.attachment = attachment;
        m.time = System.currentTimeMillis();
        return m;
    }

    /** Sends a message of the signed-in account. */
    static Call<Void> send(final IMMessage message) {
        return call(new Supplier<Void>() {
            @Override
            public Void get() {
                Map<String, Object> map = NimServer.newMsg(account, message.getSessionType().name(), message.getSessionId(),
                        message.getMsgType().name(), message.getContent(),
                        message.getAttachment() == null ? null : message.getAttachment().toJson(true));
                map.put("uuid", message.getUuid());
                // Only the uuid, remote extension and push content go with the message; a push
                // payload set on it is not sent, so a received message never carries one, unlike
                // the SDK, which passes the payload along.
                map.put("remoteExt", message.getRemoteExtension() == null ? null : JSON.toJSONString(message.getRemoteExtension()));
                map.put("pushContent", message.getPushContent());
                long time = NimServer.send(map);
                if (message instanceof MessageImpl) ((MessageImpl) message).time = time;
                return null;
            }
        });
    }

    public static MessageImpl message(Map<String, Object> map) {
        MessageImpl m = new MessageImpl();
        m.uuid = (String) map.get("uuid");
        m.sessionId = (String) map.get("sessionId");
        m.sessionType = SessionTypeEnum.valueOf((String) map.get("sessionType"));
        m.from = (String) map.get("from");
        m.fromNick = (String) map.get("fromNick");
        m.direct = m.from != null && m.from.equals(account) ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
        m.msgType = MsgTypeEnum.valueOf((String) map.get("msgType"));
        m.content = (String) map.get("content");
        m.time = ((Number) map.get("time")).longValue();
        m.pushContent = (String) map.get("pushContent");
        String ext = (String) map.get("remoteExt");
        m.remoteExt = ext == null ? null : JSON.parseObject(ext).getInnerMap();
        String attach = (String) map.get("attach");
        if (attach != null) {
            JSONObject o = JSON.parseObject(attach);
            switch (m.msgType) {
                case notification:
                    NotificationType type = NotificationType.valueOf(o.getString("type"));
                    m.attachment = type == NotificationType.UpdateTeam ? new UpdateTeamAttachment(o)
                            : m.sessionType == SessionTypeEnum.ChatRoom ? new ChatRoomNotificationAttachment(type, o)
                            : new MemberChangeAttachment(type, o);
                    break;
                case image:
                    m.attachment = new ImageAttachment(o.getString("path"));
                    break;
                case audio:
                    m.attachment = new AudioAttachment(o.getString("path"), o.getLongValue("dur"));
                    break;
                default:
                    m.attachment = parser == null ? null : parser.parse(attach);
                    break;
            }
        }
        return m;
    }

    public static List<IMMessage> history(String sessionId, SessionTypeEnum type, long before, int limit) {
        List<IMMessage> l = new ArrayList<>();
        if (account == null) return l;
        for (Map<String, Object> map : NimServer.history(account, type.name(), sessionId, before, limit)) l.add(message(map));
        return l;
    }

    static List<RecentContact> recentContacts() {
        List<RecentContact> l = new ArrayList<>();
        if (account == null) return l;
        for (Map<String, Object> c : NimServer.recent(account)) {
            l.add(new RecentContactImpl((String) c.get("contactId"), message((Map<String, Object>) c.get("msg")),
                    ((Number) c.get("unread")).intValue()));
        }
        return l;
    }

    /** A line of text for a message in lists and notifications. */
    public static String describe(IMMessage msg) {
        switch (msg.getMsgType()) {
            case text:
                return msg.getContent();
            case image:
                return "[图片]";
            case audio:
                return "[语音]";
            case notification:
                return describeNotification(msg);
            default:
                return "[自定义消息]";
        }
    }

    private static String describeNotification(IMMessage msg) {
        NotificationAttachment a = (NotificationAttachment) msg.getAttachment();
        String who = displayName(a.getOperator());
        List<String> targets = a instanceof MemberChangeAttachment ? ((MemberChangeAttachment) a).getTargets()
                : a instanceof ChatRoomNotificationAttachment ? ((ChatRoomNotificationAttachment) a).getTargets()
                : new ArrayList<String>();
        StringBuilder names = new StringBuilder();
        for (String t : targets) names.append(names.length() == 0 ? "" : "、").append(displayName(t));
        switch (a.getType()) {
            case InviteMember: return names + " 加入了群";
            case PassTeamApply: return names + " 加入了群";
            case KickMember: return names + " 被移出了群";
            case LeaveTeam: return names + " 退出了群";
            case DismissTeam: return who + " 解散了群";
            case UpdateTeam: return who + " 更新了群资料";
            case AddTeamManager: return names + " 被设为管理员";
            case RemoveTeamManager: return names + " 被取消管理员";
            case MuteTeamMember: return names + " 的禁言状态已改变";
            case ChatRoomMemberIn: return names + " 进入了聊天室";
            case ChatRoomMemberExit: return names + " 离开了聊天室";
            case ChatRoomMemberMuteAdd: return names + " 被禁言";
            case ChatRoomMemberMuteRemove: return names + " 被解除禁言";
            case ChatRoomManagerAdd: return names + " 被设为管理员";
            case ChatRoomManagerRemove: return names + " 被取消管理员";
            case ChatRoomInfoUpdated: return "聊天室信息已更新";
            case ChatRoomRoomMuted: return "聊天室全体禁言";
            case ChatRoomRoomDeMuted: return "聊天室解除全体禁言";
            default: return "通知消息";
        }
    }

    // ---------------------------------------------------------------- users, teams, rooms

    public static String displayName(String acc) {
        if (acc == null) return "";
        Map<String, Object> u = NimServer.user(acc);
        Object name = u == null ? null : u.get("name");
        return name == null || name.toString().isEmpty() ? acc : name.toString();
    }

    public static UserInfoProvider.UserInfo userInfo(final String acc) {
        final Map<String, Object> u = NimServer.user(acc);
        return new UserInfoProvider.UserInfo() {
            @Override
            public String getAccount() {
                return acc;
            }

            @Override
            public String getName() {
                return displayName(acc);
            }

            @Override
            public String getAvatar() {
                return u == null ? null : (String) u.get("avatar");
            }
        };
    }

    public static Team team(Map<String, Object> t) {
        return t == null ? null : new TeamImpl(t, account);
    }

    public static TeamMember teamMember(String tid, Map<String, Object> mem) {
        return mem == null ? null : new TeamMemberImpl(tid, mem);
    }

    public static List<TeamMember> teamMembers(Map<String, Object> t) {
        List<TeamMember> l = new ArrayList<>();
        if (t == null) return l;
        for (Object mem : ((Map<String, Object>) t.get("members")).values()) {
            l.add(new TeamMemberImpl((String) t.get("tid"), (Map<String, Object>) mem));
        }
        return l;
    }

    public static ChatRoomInfo roomInfo(Map<String, Object> r) {
        String ext = (String) r.get("ext");
        return new ChatRoomInfo((String) r.get("roomId"), (String) r.get("name"), (String) r.get("creator"),
                (String) r.get("announcement"), (String) r.get("broadcastUrl"), Boolean.TRUE.equals(r.get("mute")),
                ((Number) r.get("online")).intValue(), ext == null ? null : JSON.parseObject(ext).getInnerMap());
    }

    public static ChatRoomMember roomMember(String roomId, Map<String, Object> mem) {
        return new ChatRoomMember(roomId, (String) mem.get("account"), MemberType.valueOf((String) mem.get("type")),
                (String) mem.get("nick"), (String) mem.get("avatar"), Boolean.TRUE.equals(mem.get("online")),
                Boolean.TRUE.equals(mem.get("black")), Boolean.TRUE.equals(mem.get("muted")),
                Boolean.TRUE.equals(mem.get("tempMuted")), ((Number) mem.get("enterTime")).longValue());
    }

    // ---------------------------------------------------------------- model objects

    public static final class MessageImpl implements ChatRoomMessage {
        String uuid;
        String sessionId;
        SessionTypeEnum sessionType;
        String from;
        String fromNick;
        MsgDirectionEnum direct;
        MsgTypeEnum msgType;
        String content;
        MsgAttachment attachment;
        long time;
        Map<String, Object> remoteExt;
        String pushContent;
        Map<String, Object> pushPayload;

        @Override public String getUuid() { return uuid; }
        @Override public boolean isTheSame(IMMessage other) { return other != null && uuid.equals(other.getUuid()); }
        @Override public String getSessionId() { return sessionId; }
        @Override public SessionTypeEnum getSessionType() { return sessionType; }
        @Override public String getFromAccount() { return from; }
        @Override public String getFromNick() { return fromNick; }
        @Override public MsgDirectionEnum getDirect() { return direct; }
        @Override public MsgTypeEnum getMsgType() { return msgType; }
        @Override public String getContent() { return content; }
        @Override public void setContent(String content) { this.content = content; }
        @Override public MsgAttachment getAttachment() { return attachment; }
        @Override public void setAttachment(MsgAttachment attachment) { this.attachment = attachment; }
        @Override public long getTime() { return time; }
        @Override public Map<String, Object> getRemoteExtension() { return remoteExt; }
        @Override public void setRemoteExtension(Map<String, Object> ext) { this.remoteExt = ext; }
        @Override public String getPushContent() { return pushContent; }
        @Override public void setPushContent(String pushContent) { this.pushContent = pushContent; }
        @Override public Map<String, Object> getPushPayload() { return pushPayload; }
        @Override public void setPushPayload(Map<String, Object> pushPayload) { this.pushPayload = pushPayload; }
    }

    static final class TeamImpl implements Team {
        private final String id, name, icon, announcement, introduce, creator, extServer, notify;
        private final int memberCount, joinMode;
        private final long createTime;
        private final boolean mine;

        TeamImpl(Map<String, Object> t, String me) {
            id = (String) t.get("tid");
            name = (String) t.get("name");
            icon = (String) t.get("icon");
            announcement = (String) t.get("announcement");
            introduce = (String) t.get("intro");
            creator = (String) t.get("owner");
            extServer = (String) t.get("extServer");
            Map<String, Object> members = (Map<String, Object>) t.get("members");
            memberCount = members.size();
            mine = me != null && members.containsKey(me);
            joinMode = ((Number) t.get("joinMode")).intValue();
            createTime = ((Number) t.get("createTime")).longValue();
            Object n = ((Map<String, Object>) t.get("notify")).get(me);
            notify = n == null ? "All" : n.toString();
        }

        @Override public String getId() { return id; }
        @Override public String getName() { return name; }
        @Override public String getIcon() { return icon; }
        /**
         * Every team reports Advanced here, while the SDK's Team reports each team's own type,
         * Normal or Advanced.
         */
        @Override public TeamTypeEnum getType() { return TeamTypeEnum.Advanced; }
        @Override public String getAnnouncement() { return announcement; }
        @Override public String getIntroduce() { return introduce; }
        @Override public String getCreator() { return creator; }
        @Override public int getMemberCount() { return memberCount; }
        @Override public VerifyTypeEnum getVerifyType() { return VerifyTypeEnum.values()[joinMode]; }
        @Override public String getExtServer() { return extServer; }
        @Override public long getCreateTime() { return createTime; }
        @Override public boolean isMyTeam() { return mine; }
        @Override public boolean mute() { return "Mute".equals(notify); }
        @Override public TeamMessageNotifyTypeEnum getMessageNotifyType() { return TeamMessageNotifyTypeEnum.valueOf(notify); }
    }

    static final class TeamMemberImpl implements TeamMember {
        private final String tid, account, nick;
        private final TeamMemberType type;
        private final boolean mute;
        private final long joinTime;

        TeamMemberImpl(String tid, Map<String, Object> mem) {
            this.tid = tid;
            account = (String) mem.get("account");
            nick = (String) mem.get("nick");
            type = TeamMemberType.valueOf((String) mem.get("type"));
            mute = Boolean.TRUE.equals(mem.get("mute"));
            joinTime = ((Number) mem.get("joinTime")).longValue();
        }

        @Override public String getTid() { return tid; }
        @Override public String getAccount() { return account; }
        @Override public TeamMemberType getType() { return type; }
        @Override public String getTeamNick() { return nick; }
        @Override public boolean isMute() { return mute; }
        @Override public long getJoinTime() { return joinTime; }
    }

    static final class RecentContactImpl implements RecentContact {
        private final String contactId;
        private final IMMessage msg;
        private final int unread;

        RecentContactImpl(String contactId, IMMessage msg, int unread) {
            this.contactId = contactId;
            this.msg = msg;
            this.unread = unread;
        }

        @Override public String getContactId() { return contactId; }
        @Override public SessionTypeEnum getSessionType() { return msg.getSessionType(); }
        @Override public String getFromAccount() { return msg.getFromAccount(); }
        @Override public String getRecentMessageId() { return msg.getUuid(); }
        @Override public MsgTypeEnum getMsgType() { return msg.getMsgType(); }
        @Override public String getContent() { return describe(msg); }
        @Override public MsgAttachment getAttachment() { return msg.getAttachment(); }
        @Override public long getTime() { return msg.getTime(); }
        @Override public int getUnreadCount() { return unread; }
    }
}
