/*
 * Stand-in for the services of the NetEase IM SDK (not usable here): each call checks and changes the
 * server world (NimServer) as the signed-in account and answers through a future.
 */
package stub.nim;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomUpdateInfo;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.chatroom.model.MemberOption;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the IM SDK's auth, message, team and chat-room services on top of the in-process
 * NimServer world, with one instance of each registered in ALL under its interface class.
 * Per-account calls act as the account in NimCore.account, read through me(), which a successful
 * login sets and logout clears after leaving every room in NimCore.rooms. Most asynchronous calls
 * run their work through NimCore.call, and sends go through NimCore.send. Registering an observer
 * only removes it from a list kept in NimCore and, when register is true, appends it again, so it
 * is never listed twice.
 */
@SuppressWarnings("unchecked")
public final class NimServices {
    private NimServices() {
    }

    static final Map<Class<?>, Object> ALL = new HashMap<>();

    static {
        ALL.put(AuthService.class, new Auth());
        ALL.put(MsgService.class, new Msg());
        ALL.put(MsgServiceObserve.class, new MsgObserve());
        ALL.put(TeamService.class, new Teams());
        ALL.put(ChatRoomService.class, new Rooms());
        ALL.put(ChatRoomServiceObserver.class, new RoomObserve());
    }

    static <T> void observe(List<T> list, T observer, boolean register) {
        if (observer == null) return;
        list.remove(observer);
        if (register) list.add(observer);
    }

    private static String me() {
        return NimCore.account;
    }

    static final class Auth implements AuthService {
        @Override
        public AbortableFuture<LoginInfo> login(LoginInfo info) {
            int code = info == null ? NimServer.BAD_LOGIN : NimServer.login(info.getAccount(), info.getToken());
            if (code == NimServer.OK) {
                if (!info.getAccount().equals(NimCore.account)) NimCore.rooms.clear();
                NimCore.account = info.getAccount();
            }
            return NimCore.done(code, code == NimServer.OK ? info : null);
        }

        @Override
        public void logout() {
            String acc = NimCore.account;
            if (acc != null) {
                for (String room : new ArrayList<>(NimCore.rooms)) NimServer.exitRoom(acc, room);
            }
            NimCore.rooms.clear();
            NimCore.account = null;
        }
    }

    static final class Msg implements MsgService {
        @Override
        public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
            // The resend flag is ignored in this stub; in the SDK it marks the call as resending
            // an earlier message.
            return NimCore.send(message);
        }

        @Override
        public void setChattingAccount(String account, SessionTypeEnum sessionType) {
            NimCore.chattingId = account == null ? MSG_CHATTING_ACCOUNT_NONE : account;
            NimCore.chattingType = sessionType == null ? SessionTypeEnum.None : sessionType;
            if (me() != null && sessionType != null && sessionType != SessionTypeEnum.None) {
                NimServer.markRead(me(), sessionType.name(), account);
            }
        }

        @Override
        public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
            NimCore.parser = parser;
        }

        @Override
        public InvocationFuture<List<IMMessage>> queryMessageList(final String sessionId, final SessionTypeEnum sessionType, final int limit) {
            return NimCore.call(() -> NimCore.history(sessionId, sessionType, 0, limit));
        }

        @Override
        public InvocationFuture<List<RecentContact>> queryRecentContacts() {
            return NimCore.call(NimCore::recentContacts);
        }

        @Override
        public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
            if (me() != null) NimServer.markRead(me(), sessionType.name(), account);
        }

        @Override
        public void clearMsgDatabase(boolean clearRecent) {
            // clearRecent is ignored here, and only the signed-in account's history is cleared; in
            // the SDK, true also clears the recent-contact list.
            if (me() != null) NimServer.clearHistory(me());
        }
    }

    static final class MsgObserve implements MsgServiceObserve {
        @Override
        public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
            observe(NimCore.msgObservers, observer, register);
        }

        @Override
        public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
            observe(NimCore.receiptObservers, observer, register);
        }

        @Override
        public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
            observe(NimCore.recentObservers, observer, register);
        }
    }

    static final class Teams implements TeamService {
        @Override
        public InvocationFuture<Team> queryTeam(final String teamId) {
            return NimCore.call(() -> {
                Map<String, Object> t = NimServer.teamInfo(teamId);
                if (t == null) throw new NimServer.Fail(NimServer.TEAM_NONE);
                return NimCore.team(t);
            });
        }

        @Override
        public Team queryTeamBlock(String teamId) {
            return NimCore.team(NimServer.teamInfo(teamId));
        }

        @Override
        public InvocationFuture<List<Team>> queryTeamList() {
            return NimCore.call(() -> {
                List<Team> l = new ArrayList<>();
                for (Map<String, Object> t : NimServer.teamsOf(me())) l.add(NimCore.team(t));
                return l;
            });
        }

        @Override
        public InvocationFuture<List<TeamMember>> queryMemberList(final String teamId) {
            return NimCore.call(() -> {
                Map<String, Object> t = NimServer.teamInfo(teamId);
                if (t == null) throw new NimServer.Fail(NimServer.TEAM_NONE);
                return NimCore.teamMembers(t);
            });
        }

        @Override
        public TeamMember queryTeamMemberBlock(String teamId, String account) {
            Map<String, Object> t = NimServer.teamInfo(teamId);
            return t == null ? null : NimCore.teamMember(teamId, (Map<String, Object>) ((Map<String, Object>) t.get("members")).get(account));
        }

        @Override
        public InvocationFuture<Team> applyJoinTeam(final String teamId, final String postscript) {
            return NimCore.call(() -> {
                NimServer.applyJoinTeam(me(), teamId, postscript);
                return NimCore.team(NimServer.teamInfo(teamId));
            });
        }

        @Override
        public InvocationFuture<Void> dismissTeam(final String teamId) {
            return NimCore.call(() -> {
                NimServer.dismissTeam(me(), teamId);
                return null;
            });
        }

        @Override
        public InvocationFuture<Void> quitTeam(final String teamId) {
            return NimCore.call(() -> {
                NimServer.quitTeam(me(), teamId);
                return null;
            });
        }

        @Override
        public InvocationFuture<Void> removeMember(final String teamId, final String account) {
            return NimCore.call(() -> {
                NimServer.removeTeamMember(me(), teamId, account);
                return null;
            });
        }

        @Override
        public InvocationFuture<List<TeamMember>> addManagers(String teamId, List<String> accounts) {
            return managers(teamId, accounts, true);
        }

        @Override
        public InvocationFuture<List<TeamMember>> removeManagers(String teamId, List<String> accounts) {
            return managers(teamId, accounts, false);
        }

        private InvocationFuture<List<TeamMember>> managers(final String teamId, final List<String> accounts, final boolean add) {
            return NimCore.call(() -> {
                List<TeamMember> l = new ArrayList<>();
                for (Map<String, Object> mem : NimServer.setTeamManagers(me(), teamId, new ArrayList<>(accounts), add)) {
                    l.add(NimCore.teamMember(teamId, mem));
                }
                return l;
            });
        }

        @Override
        public InvocationFuture<Void> muteTeamMember(final String teamId, final String account, final boolean mute) {
            return NimCore.call(() -> {
                NimServer.muteTeamMember(me(), teamId, account, mute);
                return null;
            });
        }

        @Override
        public InvocationFuture<Void> muteTeam(final String teamId, final TeamMessageNotifyTypeEnum notifyType) {
            return NimCore.call(() -> {
                NimServer.setTeamNotify(me(), teamId, notifyType.name());
                return null;
            });
        }

        @Override
        public InvocationFuture<Void> updateTeam(final String teamId, final TeamFieldEnum field, final Serializable value) {
            return NimCore.call(() -> {
                NimServer.updateTeamField(me(), teamId, field.name(), value == null ? null : value.toString());
                return null;
            });
        }
    }

    static final class Rooms implements ChatRoomService {
        @Override
        public AbortableFuture<EnterChatRoomResultData> enterChatRoom(final EnterChatRoomData data) {
            return NimCore.call(() -> {
                Map<String, Object> r = NimServer.enterRoom(me(), data.getRoomId(), data.getNick(), data.getAvatar());
                NimCore.rooms.add(data.getRoomId());
                return new EnterChatRoomResultData(data.getRoomId(), NimCore.roomInfo((Map<String, Object>) r.get("room")),
                        NimCore.roomMember(data.getRoomId(), (Map<String, Object>) r.get("member")));
            });
        }

        @Override
        public void exitChatRoom(String roomId) {
            if (me() != null) NimServer.exitRoom(me(), roomId);
            NimCore.rooms.remove(roomId);
        }

        @Override
        public InvocationFuture<ChatRoomInfo> fetchRoomInfo(final String roomId) {
            return NimCore.call(() -> NimCore.roomInfo(NimServer.roomInfo(roomId)));
        }

        @Override
        public InvocationFuture<List<ChatRoomMember>> fetchRoomMembers(final String roomId, final MemberQueryType type, final long time, final int limit) {
            return NimCore.call(() -> members(roomId, NimServer.roomMembersByType(roomId, type.name(), time, limit)));
        }

        @Override
        public InvocationFuture<List<ChatRoomMember>> fetchRoomMembersByIds(final String roomId, final List<String> accounts) {
            return NimCore.call(() -> members(roomId, NimServer.roomMembersByIds(roomId, new ArrayList<>(accounts))));
        }

        private List<ChatRoomMember> members(String roomId, List<Map<String, Object>> maps) {
            List<ChatRoomMember> l = new ArrayList<>();
            for (Map<String, Object> mem : maps) l.add(NimCore.roomMember(roomId, mem));
            return l;
        }

        @Override
        public InvocationFuture<ChatRoomMember> markChatRoomMutedList(final boolean mute, final MemberOption option) {
            return NimCore.call(() -> NimCore.roomMember(option.getRoomId(),
                    NimServer.markRoomMuted(me(), option.getRoomId(), option.getAccount(), mute)));
        }

        @Override
        public InvocationFuture<ChatRoomMember> markChatRoomManager(final boolean manager, final MemberOption option) {
            return NimCore.call(() -> NimCore.roomMember(option.getRoomId(),
                    NimServer.markRoomManager(me(), option.getRoomId(), option.getAccount(), manager)));
        }

        @Override
        public InvocationFuture<Void> sendMessage(ChatRoomMessage message, boolean resend) {
            // The resend flag is ignored here as well; in the SDK it marks the chat-room message
            // as a resend.
            return NimCore.send(message);
        }

        @Override
        public InvocationFuture<List<ChatRoomMessage>> pullMessageHistory(final String roomId, final long startTime, final int limit) {
            return NimCore.call(() -> {
                List<ChatRoomMessage> l = new ArrayList<>();
                for (IMMessage m : NimCore.history(roomId, SessionTypeEnum.ChatRoom, startTime, limit)) l.add(0, (ChatRoomMessage) m);
                return l;
            });
        }

        @Override
        public InvocationFuture<Void> updateRoomInfo(final String roomId, final ChatRoomUpdateInfo info, final boolean needNotify,
                                                     final Map<String, Object> notifyExtension) {
            return NimCore.call(() -> {
                NimServer.updateRoom(me(), roomId, info.getName(), info.getAnnouncement(), info.getBroadcastUrl(),
                        info.getExtension() == null ? null : JSON.toJSONString(info.getExtension()), needNotify,
                        notifyExtension == null ? null : JSON.toJSONString(notifyExtension));
                return null;
            });
        }
    }

    static final class RoomObserve implements ChatRoomServiceObserver {
        @Override
        public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
            observe(NimCore.roomObservers, observer, register);
        }
    }
}
