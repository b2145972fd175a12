/*
 * Chat-room message list: a RecyclerView stacked from the bottom and bound to one shared items
 * list through MsgAdapter. On creation and on reload it pulls the first page of history with 0 as
 * the time. Each fetch-more request pulls the page older than the first item's time and hands it
 * to the adapter's fetchMoreComplete. Received and sent messages are appended at the end, skipping
 * any already shown by isTheSame, and setBg switches between the night and day colours.
 */
package com.netease.nim.demo.chatroom.module;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.chatroom.viewholder.ChatRoomMsgViewHolderText1;
import com.netease.nim.demo.chatroom.viewholder.ChatRoomMsgViewHolderVote1;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter1;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天室消息列表：进入时拉取历史消息，下拉到顶部再取更早的，收发的消息追加在底部
 */
public class ChatRoomMsgListPanel1 {
    /**
     * Page size for every history pull.
     */
    private static final int LOAD_COUNT = 20;
    /**
     * Both view types are registered with the same layout; they differ only in which holder fills
     * the row.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_VOTE = 1;

    protected Container container;
    protected View rootView;
    protected RecyclerView messageListView;
    /**
     * The adapter works on this same list, so adding here and then notifying is enough to show a
     * message.
     */
    protected final List<IMMessage> items = new ArrayList<>();
    protected MsgAdapter adapter;

    public ChatRoomMsgListPanel1(Container container, View rootView) {
        this.container = container;
        this.rootView = rootView;
        messageListView = (RecyclerView) rootView.findViewById(R.id.messageListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(container.activity);
        // Stacking from the end keeps a short list at the bottom of the screen, as in a chat.
        layoutManager.setStackFromEnd(true);
        messageListView.setLayoutManager(layoutManager);
        adapter = new MsgAdapter(messageListView, items);
        adapter.setOnFetchMoreListener(new BaseMultiItemFetchLoadAdapter1.RequestFetchMoreListener() {
            @Override
            public void onFetchMoreRequested() {
                // Uses the first item's time as the cutoff for the next older page; with an empty
                // list it asks for the first page again with 0.
                loadHistory(items.isEmpty() ? 0 : items.get(0).getTime());
            }
        });
        messageListView.setAdapter(adapter);
        messageListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                // Any touch on the list asks the container to collapse the input panel; returning
                // false leaves scrolling to the RecyclerView.
                ChatRoomMsgListPanel1.this.container.proxy.shouldCollapseInputPanel();
                return false;
            }
        });
        loadHistory(0);
    }

    /**
     * Takes the new container, whose account picks the room for later pulls, then empties the
     * list, re-enables fetch-more and pulls the first page again.
     */
    public void reload(Container container) {
        this.container = container;
        items.clear();
        adapter.setFetchMoreEnable(true);
        adapter.notifyDataSetChanged();
        loadHistory(0);
    }

    private void loadHistory(final long before) {
        NIMClient.getService(ChatRoomService.class).pullMessageHistory(container.account, before, LOAD_COUNT)
                .setCallback(new RequestCallbackWrapper<List<ChatRoomMessage>>() {
                    @Override
                    public void onResult(int code, List<ChatRoomMessage> result, Throwable exception) {
                        // Messages already shown are dropped, so an overlapping page or a message
                        // that also arrived live is not listed twice; a null result still
                        // completes the fetch, with an empty list.
                        List<IMMessage> older = new ArrayList<>();
                        if (result != null) {
                            for (ChatRoomMessage message : result) {
                                if (!contains(message)) {
                                    older.add(message);
                                }
                            }
                        }
                        // Reversed before fetchMoreComplete so the list runs oldest first, which
                        // keeps items.get(0) as the right cutoff for the next fetch-more.
                        Collections.reverse(older);
                        adapter.fetchMoreComplete(older);
                        // Only the first page scrolls to the newest message; older pages do not
                        // scroll.
                        if (before == 0) {
                            scrollToBottom();
                        }
                    }
                });
    }

    /**
     * Linear scan using isTheSame, so each check costs time in proportion to the list size.
     */
    private boolean contains(IMMessage message) {
        for (IMMessage item : items) {
            if (item.isTheSame(message)) {
                return true;
            }
        }
        return false;
    }

    public void onIncomingMessage(List<ChatRoomMessage> messages) {
        boolean added = false;
        for (ChatRoomMessage message : messages) {
            // Keeps only messages whose session id equals this room's account and that are not
            // shown yet; a batch gets one notify and one scroll.
            if (container.account.equals(message.getSessionId()) && !contains(message)) {
                items.add(message);
                added = true;
            }
        }
        if (added) {
            adapter.notifyDataSetChanged();
            scrollToBottom();
        }
    }

    /**
     * A message already in the list is not added again, but the list still scrolls to the bottom.
     */
    public void onMsgSend(IMMessage message) {
        if (!contains(message)) {
            items.add(message);
            adapter.notifyItemInserted(items.size() - 1);
        }
        scrollToBottom();
    }

    public void scrollToBottom() {
        // Guards against scrolling to position -1 on an empty list.
        if (!items.isEmpty()) {
            messageListView.scrollToPosition(items.size() - 1);
        }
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

    /**
     * MsgAdapter.convert reads the night flag for the text colour, so a full notify repaints every
     * visible row.
     */
    public void setBg(boolean night) {
        messageListView.setBackgroundColor(ContextCompat.getColor(container.activity,
                night ? R.color.color_select_zt : R.color.color_message_default_bg));
        adapter.night = night;
        adapter.notifyDataSetChanged();
    }

    protected static class MsgAdapter extends BaseMultiItemFetchLoadAdapter1<IMMessage, BaseViewHolder> {
        boolean night;

        MsgAdapter(RecyclerView recyclerView, List<IMMessage> data) {
            super(recyclerView, data);
            addItemType(TYPE_TEXT, R.layout.chat_room_msg_item);
            addItemType(TYPE_VOTE, R.layout.chat_room_msg_item);
        }

        @Override
        protected int getViewType(IMMessage item) {
            // Any custom message is treated as a vote; every other type, including image, audio
            // and notification, uses the text holder.
            return item.getMsgType() == MsgTypeEnum.custom ? TYPE_VOTE : TYPE_TEXT;
        }

        @Override
        protected void convert(BaseViewHolder holder, IMMessage item, int position, boolean isScrolling) {
            // A fresh holder is made on every bind, and the vote holder is assigned to the text
            // holder type, so it is a subclass of it. The text colour is set after convert, so it
            // overrides whatever colour the holder left on txt_content.
            ChatRoomMsgViewHolderText1 viewHolder = getViewType(item) == TYPE_VOTE
                    ? new ChatRoomMsgViewHolderVote1(this) : new ChatRoomMsgViewHolderText1(this);
            viewHolder.convert(holder, item);
            ((TextView) holder.getView(R.id.txt_content)).setTextColor(ContextCompat.getColor(holder.getConvertView().getContext(),
                    night ? R.color.white : R.color.color_select_zt));
        }
    }
}
