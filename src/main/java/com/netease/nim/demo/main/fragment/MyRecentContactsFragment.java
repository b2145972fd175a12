/*
 * Shows recent chat sessions as a two-line list of name and latest content, with an unread count
 * in front when there is one. load queries the SDK for recent contacts and rebuilds two parallel
 * lists: contacts, used for clicks, and rows, shown by the SimpleAdapter. The list reloads on each
 * resume and whenever the recent-contact observer fires. The observer lives from onCreateView to
 * onDestroyView. Tapping a team session clears its unread count and opens the team chat screen.
 */
package com.netease.nim.demo.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.netease.nim.demo.main.activity.team.MyTeamMessageActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nim.uikit.impl.customization.DefaultTeamSessionCustomization;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最近会话列表：群聊点击进入群聊界面
 */
public class MyRecentContactsFragment extends Fragment {

    private ListView listView;
    private TextView emptyView;
    /**
     * Kept index for index with rows, so an adapter position also picks the matching
     * RecentContact.
     */
    private final List<RecentContact> contacts = new ArrayList<>();
    private final List<Map<String, String>> rows = new ArrayList<>();
    private SimpleAdapter adapter;

    /**
     * Ignores the changed contacts it is handed and re-queries the whole list instead.
     */
    private final Observer<List<RecentContact>> recentObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recentContacts) {
            load();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        android.widget.FrameLayout root = new android.widget.FrameLayout(getContext());
        listView = new ListView(getContext());
        emptyView = new TextView(getContext());
        emptyView.setText("暂无会话");
        emptyView.setGravity(android.view.Gravity.CENTER);
        root.addView(listView);
        root.addView(emptyView);
        // The TextView shows only while the adapter has no rows.
        listView.setEmptyView(emptyView);
        // The adapter holds the rows list itself, so load must change rows in place and then
        // notify, not assign a new list.
        adapter = new SimpleAdapter(getContext(), rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "content"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecentContact contact = contacts.get(position);
                // Only team sessions open a screen; taps on any other session type do nothing.
                if (contact.getSessionType() == SessionTypeEnum.Team) {
                    // Clearing the unread count before opening means the next reload shows no
                    // count prefix for this team.
                    NIMClient.getService(MsgService.class).clearUnreadCount(contact.getContactId(), SessionTypeEnum.Team);
                    SessionCustomization customization = new DefaultTeamSessionCustomization();
                    NimUIKit.setCommonTeamSessionCustomization(customization);
                    MyTeamMessageActivity.start(getContext(), contact.getContactId(), customization, null, null);
                }
            }
        });
        // Registered with true here and unregistered with false in onDestroyView, so the observer
        // matches the view's lifetime.
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, true);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                // A null result keeps the previous list. A null context means the fragment was
                // detached before the query returned, so the views are left alone.
                if (result == null || getContext() == null) {
                    return;
                }
                // Both lists are cleared and refilled in the same loop order, keeping click
                // positions aligned with the displayed rows.
                contacts.clear();
                contacts.addAll(result);
                rows.clear();
                for (RecentContact c : result) {
                    Map<String, String> row = new HashMap<>();
                    row.put("name", name(c));
                    // A null content shows as an empty second line.
                    String content = c.getContent() == null ? "" : c.getContent();
                    // For example, 3 unread with content "hi" shows "[3条未读] hi"; with 0 unread
                    // only "hi" shows.
                    row.put("content", c.getUnreadCount() > 0 ? "[" + c.getUnreadCount() + "条未读] " + content : content);
                    rows.add(row);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private String name(RecentContact c) {
        if (c.getSessionType() == SessionTypeEnum.Team) {
            // The team name comes from the local team cache; if that team is not cached, the raw
            // contact id shows instead.
            Team team = TeamDataCache.getInstance().getTeamById(c.getContactId());
            return team == null ? c.getContactId() : team.getName();
        }
        // Sessions that are not teams take their name from the UIKit user info provider.
        return NimUIKit.getUserInfoProvider().getUserInfo(c.getContactId()).getName();
    }

    @Override
    public void onDestroyView() {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentObserver, false);
        super.onDestroyView();
    }
}
