/*
 * Input-panel action that opens a vote-creation screen in one of two modes, chosen by the
 * constructor used. Team mode starts MyTeamSendVoteActivity with the team id. Chat-room mode looks
 * up the current account in ChatRoomMemberCache and starts TouPiaoActivity only for the room's
 * creator or an admin. Both launches use request code 1 on the host activity.
 */
package com.netease.nim.demo.session.action;

import android.content.Intent;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.ActivityUI.TouPiaoActivity;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.chatroom.helper.ChatRoomMemberCache;
import com.netease.nim.demo.main.activity.team.MyTeamSendVoteActivity;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.chatroom.constant.MemberType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

public class TouPiaoAction extends BaseAction {

    private String roomId;
    private String teamId;
    /**
     * Defaults to false, so the one-argument constructor selects chat-room mode and leaves teamId
     * null.
     */
    private boolean isTeam = false;

    public TouPiaoAction(String roomId) {
        super(R.drawable.tp, R.string.input_panel_sfds);
        this.roomId = roomId;
    }

    public TouPiaoAction(String teamId, Boolean isTeam) {
        super(R.drawable.tp, R.string.input_panel_sfds);
        this.teamId = teamId;
        this.isTeam = isTeam;
    }

    @Override
    public void onClick() {
        if (isTeam) {
            Intent intent = new Intent(getActivity(), MyTeamSendVoteActivity.class);
            intent.putExtra("teamId", teamId);
            getActivity().startActivityForResult(intent, 1);
        } else {
            ChatRoomMember chatRoomMember = ChatRoomMemberCache.getInstance().getChatRoomMember(roomId, DemoCache.getAccount());
            // If there is no cached member or no member type, the action stops with a message
            // saying permission info could not be obtained.
            if (chatRoomMember == null || chatRoomMember.getMemberType() == null) {
                ToolsUtils.showMsg(DemoCache.getContext(), "无法获取用户权限信息！");
            } else {
                // Only CREATOR and ADMIN may start a vote; any other member type gets an
                // insufficient-permissions message instead.
                if (chatRoomMember.getMemberType() == MemberType.CREATOR || chatRoomMember.getMemberType() == MemberType.ADMIN) {
                    Intent intent = new Intent(getActivity(), TouPiaoActivity.class);
                    intent.putExtra("roomId", roomId);
                    getActivity().startActivityForResult(intent, 1);
                } else {
                    ToolsUtils.showMsg(DemoCache.getContext(), "权限不足，无法发起投票！");
                }
            }
        }
    }
}
