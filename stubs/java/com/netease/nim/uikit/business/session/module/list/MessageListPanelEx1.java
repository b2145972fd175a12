/* Stand-in for the NetEase IM UI kit (not served): members the app calls, written from its callers. */
package com.netease.nim.uikit.business.session.module.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.input.InputPanel1;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

import stub.nim.NimCore;

/**
 * The message list of a chat screen: the session's history, then what is sent and received. Uses
 * the layout's RecyclerView with id messageListView, or adds one to the root view.
 */
public class MessageListPanelEx1 {
    private static final int HISTORY = 50;
    private Container container;
    private final View rootView;
    private final RecyclerView listView;
    private final List<IMMessage> items = new ArrayList<>();
    private final Adapter adapter = new Adapter();
    private InputPanel1 inputPanel;
    private boolean isManager;
    private String sessionId;

    /**
     * This stub ignores anchor, recordOnly and remote, and reload ignores its anchor too; each
     * time it loads only the session's newest local history. The kit's panel uses these arguments
     * to choose where the history starts and whether it is fetched from the server.
     */
    public MessageListPanelEx1(Container container, View rootView, IMMessage anchor, boolean recordOnly, boolean remote) {
        this.container = container;
        this.rootView = rootView;
        this.sessionId = container.account;
        Context c = rootView.getContext();
        int id = c.getResources().getIdentifier("messageListView", "id", c.getPackageName());
        View found = id == 0 ? null : rootView.findViewById(id);
        if (found instanceof RecyclerView) {
            listView = (RecyclerView) found;
        } else {
            listView = new RecyclerView(c);
            if (rootView instanceof LinearLayout) {
                ((ViewGroup) rootView).addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            } else if (rootView instanceof ViewGroup) {
                ((ViewGroup) rootView).addView(listView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        LinearLayoutManager lm = new LinearLayoutManager(c);
        lm.setStackFromEnd(true);
        listView.setLayoutManager(lm);
        listView.setAdapter(adapter);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                if (event.getActionMasked() == android.view.MotionEvent.ACTION_DOWN) MessageListPanelEx1.this.container.proxy.shouldCollapseInputPanel();
                return false;
            }
        });
        loadHistory();
    }

    /**
     * Only the newest HISTORY messages are loaded here, and older ones are never fetched when the
     * user scrolls up, unlike the kit's list, which loads more history on pull.
     */
    private void loadHistory() {
        items.clear();
        items.addAll(NimCore.history(container.account, container.sessionType, 0, HISTORY));
        adapter.notifyDataSetChanged();
        scrollToBottom();
    }

    private boolean ofSession(IMMessage m) {
        return m.getSessionType() == container.sessionType && m.getSessionId() != null && m.getSessionId().equals(container.account);
    }

    private boolean contains(IMMessage m) {
        for (IMMessage i : items) {
            if (i.isTheSame(m)) return true;
        }
        return false;
    }

    public void onIncomingMessage(List<? extends IMMessage> messages) {
        boolean added = false;
        for (IMMessage m : messages) {
            if (ofSession(m) && !contains(m)) {
                items.add(m);
                added = true;
            }
        }
        if (added) {
            adapter.notifyDataSetChanged();
            scrollToBottom();
        }
    }

    public void onMsgSend(IMMessage message) {
        if (!contains(message)) {
            items.add(message);
            adapter.notifyItemInserted(items.size() - 1);
        }
        scrollToBottom();
    }

    public void scrollToBottom() {
        if (!items.isEmpty()) listView.scrollToPosition(items.size() - 1);
    }

    public void refreshMessageList() {
        adapter.notifyDataSetChanged();
    }

    public void reload(Container container, IMMessage anchor) {
        this.container = container;
        loadHistory();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public boolean onBackPressed() {
        return false;
    }

    /** The messages of this session are read. */
    public void sendReceipt() {
        NIMClient.getService(MsgService.class).clearUnreadCount(container.account, container.sessionType);
    }

    public void receiveReceipt() {
        adapter.notifyDataSetChanged();
    }

    public void setChattingBackground(String uri, int color) {
        Drawable d = null;
        if (uri != null) {
            String path = uri.startsWith("file://") ? uri.substring(7) : uri;
            d = Drawable.createFromPath(path);
        }
        if (d != null) listView.setBackground(d);
        else if (color != 0) listView.setBackgroundColor(color);
    }

    public void setInputPanel(InputPanel1 inputPanel) {
        this.inputPanel = inputPanel;
    }

    public void setIsManager(boolean isManager) {
        this.isManager = isManager;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public List<IMMessage> getMessages() {
        return items;
    }

    private final class Holder extends RecyclerView.ViewHolder {
        final LinearLayout row;
        final HeadImageView avatar;
        final TextView name;
        final TextView content;
        final LinearLayout bubble;

        Holder(LinearLayout row, HeadImageView avatar, LinearLayout bubble, TextView name, TextView content) {
            super(row);
            this.row = row;
            this.avatar = avatar;
            this.bubble = bubble;
            this.name = name;
            this.content = content;
        }
    }

    private final class Adapter extends RecyclerView.Adapter<Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context c = parent.getContext();
            int pad = ScreenUtil.dip2px(6);
            LinearLayout row = new LinearLayout(c);
            row.setPadding(pad, pad, pad, pad);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            HeadImageView avatar = new HeadImageView(c);
            int size = ScreenUtil.dip2px(40);
            LinearLayout bubble = new LinearLayout(c);
            bubble.setOrientation(LinearLayout.VERTICAL);
            bubble.setPadding(pad, 0, pad, 0);
            TextView name = new TextView(c);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            name.setTextColor(Color.GRAY);
            TextView content = new TextView(c);
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            bubble.addView(name);
            bubble.addView(content);
            row.addView(avatar, new LinearLayout.LayoutParams(size, size));
            row.addView(bubble, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new Holder(row, avatar, bubble, name, content);
        }

        @Override
        public void onBindViewHolder(final Holder h, int position) {
            final IMMessage m = items.get(position);
            boolean notice = m.getMsgType() == MsgTypeEnum.notification;
            boolean mine = m.getFromAccount() != null && m.getFromAccount().equals(NimCore.account());
            h.avatar.setVisibility(notice ? View.GONE : View.VISIBLE);
            h.name.setVisibility(notice ? View.GONE : View.VISIBLE);
            h.row.setGravity(notice ? Gravity.CENTER_HORIZONTAL : mine ? Gravity.END : Gravity.START);
            h.row.removeView(h.avatar);
            h.row.addView(h.avatar, mine ? 1 : 0);
            h.bubble.setGravity(mine ? Gravity.END : Gravity.START);
            h.name.setText(NimCore.displayName(m.getFromAccount()));
            h.content.setText(NimCore.describe(m));
            h.content.setTextColor(notice ? Color.GRAY : Color.BLACK);
            h.avatar.loadBuddyAvatar(m.getFromAccount());
            h.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SessionEventListener l = NimUIKitImpl.getSessionListener();
                    if (l != null) l.onAvatarClicked(container.activity, m);
                }
            });
            h.avatar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    SessionEventListener l = NimUIKitImpl.getSessionListener();
                    if (l == null || !container.proxy.isLongClickEnabled()) return false;
                    l.onAvatarLongClicked(container.activity, m);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
