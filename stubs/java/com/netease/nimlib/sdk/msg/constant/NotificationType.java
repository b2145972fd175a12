/* Stand-in for the NetEase IM SDK (nimlib; the served 3.2.0 cannot run here): in-process replacement, members the app calls. */
package com.netease.nimlib.sdk.msg.constant;

/** Kinds of notification message the stand-in sends for team and chat-room changes. */
public enum NotificationType {
    undefined, InviteMember, KickMember, LeaveTeam, UpdateTeam, DismissTeam, PassTeamApply, AddTeamManager,
    RemoveTeamManager, MuteTeamMember,
    ChatRoomMemberIn, ChatRoomMemberExit, ChatRoomMemberMuteAdd, ChatRoomMemberMuteRemove, ChatRoomManagerAdd,
    ChatRoomManagerRemove, ChatRoomInfoUpdated, ChatRoomRoomMuted, ChatRoomRoomDeMuted
}
