/*
 * Shows a chat room's online members as one text row each, in a themed ListView. The room id and
 * night flag travel in the fragment arguments, so the constructors only fill the Bundle and
 * onCreateView reads it back. Loading is a two-step chain: onCreateView starts the fetch of online
 * regular members, and that query's callback starts the guest fetch. Regular members are therefore
 * always listed before guests. Each fetched member is also saved into ChatRoomMemberCache, and the
 * empty-state text is decided only once the guest query has answered.
 */
package com.netease.nim.demo.chatroom.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.chatroom.helper.ChatRoomMemberCache;
import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.constant.MemberType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线成员列表：固定成员（在线）在前，游客在后
 */
@SuppressLint("ValidFragment")
public class OnlinePeopleFragment extends TFragment {
    /**
     * Page size for each member query. Each query starts at offset 0, so at most 100 regular
     * members and 100 guests are listed.
     */
    private static final int LIMIT = 100;
    private String roomId;
    private boolean isNight;
    /**
     * The adapter is built over this same list, so rows appended by the fetch callbacks appear
     * after notifyDataSetChanged. Rows are only ever added, never cleared.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView txtEmpty;

    /** The system restores the fragment through this constructor, with the arguments it was given. */
    public OnlinePeopleFragment() {
    }

    /**
     * The values go into the arguments instead of fields so they survive re-creation through the
     * no-argument constructor; onCreateView reads them back.
     */
    public OnlinePeopleFragment(String roomId, boolean isNight) {
        Bundle args = new Bundle();
        args.putString("roomId", roomId);
        args.putBoolean("isNight", isNight);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        roomId = getArguments().getString("roomId");
        isNight = getArguments().getBoolean("isNight");
        View view = inflater.inflate(R.layout.online_people_fragment, container, false);
        ListView listView = (ListView) view.findViewById(R.id.list_online);
        txtEmpty = (TextView) view.findViewById(R.id.txt_empty);
        // The text color is resolved once per view and captured by the adapter: white in night
        // mode, color_select_zt otherwise.
        final int color = ContextCompat.getColor(inflater.getContext(), isNight ? R.color.white : R.color.color_select_zt);
        // Each row reuses the platform simple_list_item_1 TextView, then gets the captured color
        // and the shared DemoCache.typeface. Without this, rows would keep the default style.
        adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextColor(color);
                textView.setTypeface(DemoCache.typeface);
                return textView;
            }
        };
        listView.setAdapter(adapter);
        // Only the regular-member query starts here; the guest query is chained from its callback.
        fetch(MemberQueryType.ONLINE_NORMAL);
        return view;
    }

    private void fetch(final MemberQueryType type) {
        NIMClient.getService(ChatRoomService.class).fetchRoomMembers(roomId, type, 0, LIMIT)
                .setCallback(new RequestCallbackWrapper<List<ChatRoomMember>>() {
                    @Override
                    public void onResult(int code, List<ChatRoomMember> result, Throwable exception) {
                        // The answer can arrive after the fragment has left its activity.
                        // Returning here also skips the guest query and the empty-state update, so
                        // no detached view is touched.
                        if (getActivity() == null) {
                            return;
                        }
                        // A failed query only shows a toast. The chain still goes on below, so a
                        // failed first query still lets guests load.
                        if (code != ResponseCode.RES_SUCCESS) {
                            ToolsUtils.showMsg(getActivity(), "在线成员获取失败！");
                        } else if (result != null) {
                            for (ChatRoomMember member : result) {
                                ChatRoomMemberCache.getInstance().saveMember(member);
                                // The nick falls back to the account when it is null or empty. For
                                // example, nick "" with account "a1", type ADMIN and muted gives
                                // "a1（管理员）（禁言）".
                                String name = StringUtils.isNullOrEmpty(member.getNick()) ? member.getAccount() : member.getNick();
                                rows.add(name + typeName(member.getMemberType()) + (member.isMuted() ? "（禁言）" : ""));
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // After the regular members, the guests are fetched. The guest callback
                        // takes the else branch, which ends the chain.
                        if (type == MemberQueryType.ONLINE_NORMAL) {
                            fetch(MemberQueryType.GUEST);
                        } else {
                            // The empty text shows only when neither query added a row, for
                            // example when both failed or both returned empty lists.
                            txtEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                });
    }

    /**
     * Returns the suffix appended to a member's name. Creator, admin and guest each get a
     * bracketed label; every other member type gets an empty string.
     */
    private static String typeName(MemberType type) {
        if (type == MemberType.CREATOR) {
            return "（创建者）";
        } else if (type == MemberType.ADMIN) {
            return "（管理员）";
        } else if (type == MemberType.GUEST) {
            return "（游客）";
        }
        return "";
    }
}
