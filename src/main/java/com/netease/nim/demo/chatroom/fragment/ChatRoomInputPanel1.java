/*
 * Chat room input panel built on InputPanel1: it creates chat room text messages addressed to
 * container.account, which serves as the room id throughout, and switches between text and audio
 * input and between day and night backgrounds. The four-argument constructor also reads the
 * YG_NEWS.XML preferences and installs a session listener through NimUIKit. On an avatar long
 * press that listener gates on the user's own role and the stored userStatus, fetches the sender's
 * member record, and passes it to onAvatarLeftLongClick. That method builds a bottom dialog
 * offering an @mention and, for managers, a mute toggle that setMuted sends to the chat room
 * service. The three-argument constructor sets neither the preferences nor the listener.
 */
package com.netease.nim.demo.chatroom.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.chatroom.helper.ChatRoomMemberCache;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.input.InputPanel1;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.constant.MemberType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.MemberOption;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class ChatRoomInputPanel1 extends InputPanel1 {

    private boolean isKeyboardShowed = true;
    /**
     * hideInputMethod removes any pending run of this from uiHandler, so a queued show cannot
     * reopen the keyboard just after it was hidden.
     */
    private Runnable showTextRunnable = new Runnable() {
        @Override
        public void run() {
            showInputMethod(messageEditText);
        }
    };

    public ChatRoomInputPanel1(Container container, View view, List<BaseAction> actions, boolean isTextAudioSwitchShow) {
        super(container, view, actions, isTextAudioSwitchShow);
        // Read only by the long-press handler, for the stored userStatus value.
        sharedPreferences = container.activity.getSharedPreferences("YG_NEWS.XML", Context.MODE_PRIVATE);
        setSessionListener();
    }

    /**
     * Leaves sharedPreferences null and installs no session listener.
     */
    public ChatRoomInputPanel1(Container container, View view, List<BaseAction> actions) {
        super(container, view, actions);
    }

    @Override
    protected IMMessage createTextMessage(String text) {
        // container.account is the chat room id here, so the message goes to the room.
        return ChatRoomMessageBuilder.createChatRoomTextMessage(container.account, text);
    }

    public void setContentHint(String hini) {
        messageEditText.setHint(hini);
    }

    private SharedPreferences sharedPreferences;

    private void setSessionListener() {
        SessionEventListener listener = new SessionEventListener() {
            @Override
            public void onAvatarClicked(Context context, IMMessage message) {
            }

            @Override
            public void onAvatarLongClicked(Context context, IMMessage message) {
                String conutn = message.getFromAccount();
                // Long-pressing one's own avatar does nothing.
                if (!conutn.equals(DemoCache.getAccount())) {
                    // Keyed by room and account, so this is the current user's own membership in
                    // this room, captured as final for the fetch callback.
                    final ChatRoomMember chatRoomMember = ChatRoomMemberCache.getInstance().getChatRoomMember(container.account, DemoCache.getAccount());

                    if (chatRoomMember != null && chatRoomMember.getMemberType() != null) {
                        // userStatus defaults to 1 when unset. A GUEST with status 1 gets no
                        // dialog; a GUEST with status 0, any other role, or a missing cache entry
                        // goes on to the fetch.
                        int responseCode = sharedPreferences.getInt("userStatus", 1);
                        if (chatRoomMember.getMemberType() == MemberType.GUEST && responseCode == 1) {
                            return;
                        }
                    }
                    // Fetches the sender's record so the dialog reflects their current muted and
                    // online state.
                    ChatRoomMemberCache.getInstance().fetchMember(container.account, conutn, new SimpleCallback<ChatRoomMember>() {
                        @Override
                        public void onResult(boolean success, ChatRoomMember result, int code) {
                            // If the fetch yields nothing, the user's own record is passed
                            // instead. That record fails the not-self test later, so the dialog
                            // then offers only the mention.
                            onAvatarLeftLongClick(context, message, result != null ? result : chatRoomMember, container.account);
                        }
                    });
                }
            }

            @Override
            public void onAckMsgClicked(Context context, IMMessage message) {
            }

        };
        NimUIKit.setSessionListener(listener);
    }

    /**
     * 点聊天室 头像 弹出对话框 是否  禁言 @
     *
     * @param context
     * @param item
     */
    private void onAvatarLeftLongClick(final Context context, final IMMessage item, final ChatRoomMember currentMember, final String roomId) {
        final CustomAlertDialog alertDialog = new CustomAlertDialog(container.activity);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        // The mention item is offered in every case.
        alertDialog.addItem("@TA", new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                // Existing text is trimmed and passed through removeAnyTypeStr, then @ and the
                // sender's display name are appended with a trailing space so typing can continue.
                messageEditText.setText(StringUtils.removeAnyTypeStr(messageEditText.getText().toString().trim()) + "@" + NimUserInfoCache.getInstance().getUserName(item.getFromAccount()) + " ");
                // Puts the cursor at the end of the new text.
                messageEditText.setSelection(messageEditText.getText().toString().length());
            }
        });


        ///管理者对在线的其他成员（非创建者）才有 禁言 选项。
        final ChatRoomMember selfMember = ChatRoomMemberCache.getInstance().getChatRoomMember(roomId, DemoCache.getAccount());
        // Needs a known, online target that is neither CREATOR nor the user, and a known self
        // whose role is not NORMAL, LIMITED or GUEST. Example: an ADMIN pressing an online NORMAL
        // member gets the item; pressing the CREATOR does not.
        if (currentMember != null && selfMember != null && currentMember.getMemberType() != MemberType.CREATOR && !currentMember.getAccount().equals(DemoCache.getAccount()) && selfMember.getMemberType() != MemberType.NORMAL && selfMember.getMemberType() != MemberType.LIMITED && selfMember.getMemberType() != MemberType.GUEST && currentMember.isOnline()) {
            // The label follows the muted flag of the record as it was when the dialog was built.
            alertDialog.addItem(currentMember.isMuted() ? "取消禁言" : "禁言", new CustomAlertDialog.onSeparateItemClickListener() {
                @Override
                public void onClick() {
                    setMuted(currentMember, roomId, context);
                }
            });
        }

        alertDialog.getWindow().setGravity(Gravity.BOTTOM);

        WindowManager m = container.activity.getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = alertDialog.getWindow().
                getAttributes();
        // Display width in pixels, so the bottom-anchored dialog spans the full screen.
        p.width = d.getWidth();
        alertDialog.getWindow().setAttributes(p);
        alertDialog.show();
    }

    /**
     * 切换成员的禁言状态
     *
     * @param chatRoomMember
     * @param roomId
     */
    private void setMuted(ChatRoomMember chatRoomMember, String roomId, final Context context) {
        MemberOption option = new MemberOption(roomId, chatRoomMember.getAccount());
        // The requested state is the inverse of the muted flag in the record passed in, which was
        // fetched when the dialog opened.
        NIMClient.getService(ChatRoomService.class).markChatRoomMutedList(!chatRoomMember.isMuted(), option).setCallback(new RequestCallback<ChatRoomMember>() {
            @Override
            public void onSuccess(ChatRoomMember param) {
                // The outcome is reported only through a short message; the member record passed
                // in is not updated.
                ToolsUtils.showMsg(context, R.string.set_success);
            }

            @Override
            public void onFailed(int code) {
                ToolsUtils.showMsg(context, R.string.set_err);
            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }

    @Override
    public void switchToAudioLayout() {
        // INVISIBLE rather than GONE keeps the text field's space in the row while the record
        // button shows in its place.
        messageEditText.setVisibility(View.INVISIBLE);
        audioRecordBtn.setVisibility(View.VISIBLE);
        // The keyboard and emoji panel are closed first, so only the record button takes input.
        hideInputMethod();
        hideEmojiLayout();
        sendMessageButtonInInputBar.setVisibility(View.GONE);
        switchToTextButtonInInputBar.setVisibility(View.VISIBLE);
    }

    // 隐藏键盘
    private void hideInputMethod() {
        isKeyboardShowed = false;
        uiHandler.removeCallbacks(showTextRunnable);
        InputMethodManager imm = (InputMethodManager) container.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
        messageEditText.clearFocus();
    }

    private void hideAudioLayout() {
        // The reverse of the audio switch: the record button is removed from layout and the text
        // field shown again.
        audioRecordBtn.setVisibility(View.GONE);
        messageEditText.setVisibility(View.VISIBLE);
        switchToTextButtonInInputBar.setVisibility(View.VISIBLE);
    }

    /**
     * true selects color_select_zt for the panel and both bottom layouts, and false selects white.
     */
    public void setBg(boolean b) {
        if (b) {
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.color_select_zt));
            actionPanelBottomLayout.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.color_select_zt));
            messageActivityBottomLayout.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.color_select_zt));

        } else {
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.white));
            actionPanelBottomLayout.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.white));
            messageActivityBottomLayout.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.white));
        }
    }
}
