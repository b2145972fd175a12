/*
 * Opened through start with a room id and a starting online count, it binds its views and asks the
 * NIM chat room service to enter the room. Only after entry succeeds does it cache the member, set
 * the title, start a once-a-second redraw of the online count, record the room in local history,
 * attach the message fragment and fetch the room's vote over HTTP. The static activity field lets
 * other code reach the live instance, and through VoteUpdate it either reloads the vote or adds
 * incoming counts to it. Back presses, results and pauses go to the fragment, and onDestroy stops
 * the redraw and leaves the room.
 */
package com.netease.nim.demo.chatroom.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.ActivityUI.TouPiaoDetailsActivty;
import com.netease.nim.demo.News.Adapter.TouPiaoViewAdapter;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.GroupInfo;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Bean.TouPiaoInfo;
import com.netease.nim.demo.News.Bean.TouPiaoItem;
import com.netease.nim.demo.News.Config.UrlConfig;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.MyGridView;
import com.netease.nim.demo.chatroom.fragment.ChatRoomMessageFragment1;
import com.netease.nim.demo.chatroom.helper.ChatRoomMemberCache;
import com.netease.nim.demo.chatroom.helper.VoteUpdate;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

import org.xutils.common.Callback;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天室：进入聊天室后载入消息页（ChatRoomMessageFragment1），顶部为在线人数、公告提示和投票面板
 */
public class ChatRoomActivity extends UI implements VoteUpdate {
    private static final String EXTRA_ROOM_ID = "roomId";
    private static final String EXTRA_ENTER_NUMS = "enterNums";

    /**
     * Holds the most recently created instance. onDestroy clears it only if it still points to the
     * instance being destroyed, so a newer one stays reachable.
     */
    public static ChatRoomActivity activity;
    /**
     * Starts from the launch extra and is replaced by the room's count on entry. Being public,
     * other code can change it, and the next one-second redraw shows the new value.
     */
    public int onlineUserNum;
    public View txtYd;

    private String roomId;
    private String roomName = "";
    private TextView txtTitle, txtOnline, txtVoteTitle, txtVoteEnd;
    private View llVote;
    private MyGridView gridView;
    private TouPiaoInfo touPiaoInfo;
    private TouPiaoViewAdapter adapter;
    private ChatRoomMessageFragment1 fragment;
    private SharedPreferences sharedPreferences;
    /**
     * Reposts itself every second on txtOnline until onDestroy removes it.
     */
    private final Runnable onlineRefresh = new Runnable() {
        @Override
        public void run() {
            txtOnline.setText("在线" + onlineUserNum + "人");
            txtOnline.postDelayed(this, 1000);
        }
    };

    public static void start(Context context, String roomId, int enterNums) {
        Intent intent = new Intent(context, ChatRoomActivity.class);
        intent.putExtra(EXTRA_ROOM_ID, roomId);
        intent.putExtra(EXTRA_ENTER_NUMS, enterNums);
        if (!(context instanceof android.app.Activity)) {
            // Android needs the new-task flag when an Activity is started from a context that is
            // not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_room_activity);
        activity = this;
        sharedPreferences = getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE);
        roomId = getIntent().getStringExtra(EXTRA_ROOM_ID);
        onlineUserNum = getIntent().getIntExtra(EXTRA_ENTER_NUMS, 0);
        findViews();
        enterRoom();
    }

    private void findViews() {
        txtTitle = findView(R.id.txt_title_top);
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setTypeface(DemoCache.typeface);
        txtOnline = findView(R.id.txt_online);
        txtYd = findView(R.id.txt_yd);
        txtYd.setVisibility(View.GONE);
        // Hides txtYd and opens the fragment's notice panel. Before entry succeeds there is no
        // fragment, so only the hiding happens.
        findView(R.id.txt_gg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtYd.setVisibility(View.GONE);
                if (fragment != null) {
                    fragment.rlGongGao.setVisibility(View.VISIBLE);
                }
            }
        });
        findView(R.id.img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findView(R.id.img_btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChatRoomActivity.this, OnlinePeopleActivity.class).putExtra("roomId", roomId));
            }
        });
        llVote = findView(R.id.ll_vote);
        llVote.setVisibility(View.GONE);
        txtVoteTitle = findView(R.id.txt_t);
        txtVoteEnd = findView(R.id.txt_kf);
        gridView = findView(R.id.grid_view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item taps do nothing until a vote has been shown; the details screen's result
                // comes back through onActivityResult.
                if (touPiaoInfo != null) {
                    Intent intent = new Intent(ChatRoomActivity.this, TouPiaoDetailsActivty.class);
                    intent.putExtra("roomId", roomId);
                    startActivityForResult(intent, 2);
                }
            }
        });
    }

    private void enterRoom() {
        EnterChatRoomData data = new EnterChatRoomData(roomId);
        // The nick name comes from preferences and is null when none was saved.
        data.setNick(sharedPreferences.getString("nickName", null));
        NIMClient.getService(ChatRoomService.class).enterChatRoom(data).setCallback(new RequestCallback<EnterChatRoomResultData>() {
            @Override
            public void onSuccess(EnterChatRoomResultData result) {
                // Skips the setup if the screen is already closing when the entry answer arrives.
                if (isFinishing()) {
                    return;
                }
                ChatRoomMemberCache.getInstance().saveMember(result.getMember());
                onlineUserNum = result.getRoomInfo().getOnlineUserCount();
                roomName = StringUtils.removeAnyTypeStr(result.getRoomInfo().getName());
                txtTitle.setText(roomName);
                txtOnline.post(onlineRefresh);
                saveHistory();
                fragment = new ChatRoomMessageFragment1();
                // commitNow attaches the fragment synchronously, so init and setBg below act on a
                // fragment that is already added.
                getSupportFragmentManager().beginTransaction().add(R.id.chat_room_fragment, fragment).commitNow();
                fragment.init(roomId, ChatRoomActivity.this);
                // Night mode in preferences gives 0, otherwise 1.
                fragment.setBg(sharedPreferences.getBoolean("IS_NIGHT", false) ? 0 : 1);
                // The vote is requested only once the room is entered and the fragment exists.
                getVote();
            }

            @Override
            public void onFailed(int code) {
                // Entry failure shows a message and closes the screen, so nothing else runs
                // without a room.
                ToolsUtils.showMsg(ChatRoomActivity.this, "进入聊天室失败：" + DemoCache.getErrCodeMsg(code));
                finish();
            }

            @Override
            public void onException(Throwable exception) {
                ToolsUtils.showMsg(ChatRoomActivity.this, "进入聊天室失败！");
                finish();
            }
        });
    }

    /** 最近进入的聊天室（数据库 GroupInfo），同一聊天室只留最新一条 */
    private void saveHistory() {
        if (DemoCache.db == null) {
            return;
        }
        try {
            // Deleting rows with this roomId before saving keeps exactly one history row per room.
            // Database errors are printed and otherwise ignored.
            DemoCache.db.delete(GroupInfo.class, WhereBuilder.b("roomId", "=", roomId));
            GroupInfo info = new GroupInfo();
            info.roomId = roomId;
            info.name = roomName;
            DemoCache.db.save(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 聊天室当前的投票 */
    private void getVote() {
        RequestParams params = new RequestParams(UrlConfig.GetVote);
        BaseTo base = new BaseTo(this);
        HttpTo to = new HttpTo();
        base.uid = sharedPreferences.getString("UID", "");
        base.token = StringUtils.removeAnyTypeStr(sharedPreferences.getString("token", ""));
        to.base = base;
        Map<String, Object> map = new HashMap<>();
        map.put("roomId", roomId);
        to.params = map;
        // The body is the JSON of HttpTo: base carries uid and token from preferences, and params
        // carries roomId.
        params.setBodyContent(JSONObject.toJSONString(to));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject json = JSONObject.parseObject(result);
                // A base.code of "000" marks success, and then the params object is read as a
                // TouPiaoInfo. Other codes and request errors leave the panel as it was.
                if ("000".equals(json.getJSONObject("base").getString("code"))) {
                    showVote(JSONObject.parseObject(json.getString("params"), TouPiaoInfo.class));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void showVote(TouPiaoInfo vote) {
        // A vote without an id leaves the panel hidden.
        if (vote == null || StringUtils.isNullOrEmpty(vote.voteId) || isFinishing()) {
            return;
        }
        touPiaoInfo = vote;
        int allNum = 0;
        if (vote.items != null) {
            for (TouPiaoItem item : vote.items) {
                allNum += item.voteItemTurnout;
            }
        }
        // The total is the sum of item turnouts but never 0: turnouts 3, 0 and 2 give 5, and all
        // zeros give 1.
        vote.allNum = allNum <= 0 ? 1 : allNum;
        txtVoteTitle.setText(StringUtils.removeAnyTypeStr(vote.title));
        // endTime is compared with the current time in milliseconds; an end time already reached
        // counts as ended.
        boolean ended = vote.endTime <= System.currentTimeMillis();
        txtVoteEnd.setVisibility(ended ? View.VISIBLE : View.GONE);
        // The third adapter argument is true when the vote has ended or the user already has a
        // vote recorded.
        adapter = new TouPiaoViewAdapter(this, vote, ended || !"".equals(StringUtils.removeAnyTypeStr(vote.myVote)));
        gridView.setAdapter(adapter);
        llVote.setVisibility(View.VISIBLE);
    }

    /**
     * An update without counts always reloads the vote from the server.
     */
    @Override
    public void reshView(String voteId) {
        getVote();
    }

    @Override
    public void reshView(String voteId, Map<String, Object> result, boolean isMine) {
        // Counts for a vote other than the one shown, or arriving when nothing is shown, trigger a
        // full reload instead.
        if (touPiaoInfo == null || voteId == null || !voteId.equals(touPiaoInfo.voteId)) {
            getVote();
            return;
        }
        int num = 0;
        for (TouPiaoItem item : touPiaoInfo.items) {
            // Counts are added by item id, so an item at 4 with a result entry of 1 becomes 5.
            // When isMine, myVote is set to each matched item, so with several matches the last
            // one wins.
            if (result.containsKey(item.voteItemId)) {
                item.voteItemTurnout += ((Number) result.get(item.voteItemId)).intValue();
                if (isMine) {
                    touPiaoInfo.myVote = item.voteItemId;
                }
            }
            num += item.voteItemTurnout;
        }
        // Same non-zero total rule as in showVote.
        touPiaoInfo.allNum = num <= 0 ? 1 : num;
        if (isMine) {
            // adapter exists here because showVote sets it together with touPiaoInfo.
            adapter.setShowNum(true);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null) {
            // Every result is forwarded to the fragment, including the vote details screen's
            // request code 2.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fragment != null) {
            // The fragment is told the screen is being left on every pause, not only when it
            // finishes.
            fragment.onLeave();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the callback stops the one-second redraw from reposting itself. The room is
        // then exited and its member cache cleared for roomId.
        txtOnline.removeCallbacks(onlineRefresh);
        NIMClient.getService(ChatRoomService.class).exitChatRoom(roomId);
        ChatRoomMemberCache.getInstance().clearRoomCache(roomId);
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }
}
