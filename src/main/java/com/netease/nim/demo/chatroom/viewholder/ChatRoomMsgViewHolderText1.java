/*
 * Fills one chat-room row from an IMMessage. Avatar and nickname are hidden for notifications.
 * Images are loaded into img_content through Glide, and every other type shows getDisplayText in
 * txt_content. Audio rows play their clip on click through one AudioPlayer shared by all rows:
 * starting a clip stops the one already playing, and tapping the playing clip again only stops it.
 * Notification text joins the target nicks (or accounts) and adds a phrase for each notification
 * type.
 */
package com.netease.nim.demo.chatroom.viewholder;

import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter1;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * 聊天室消息气泡：头像、昵称、文字（表情随文字），图片、语音（点击播放）、通知居中显示
 */
public class ChatRoomMsgViewHolderText1 {
    protected BaseMultiItemFetchLoadAdapter1 adapter;
    /**
     * Set by convert and read by getDisplayText, so getDisplayText only gives the right text after
     * convert has run.
     */
    protected IMMessage message;
    /**
     * Static so that at most one clip is referenced and playing across all rows.
     */
    private static AudioPlayer audioPlayer;

    public ChatRoomMsgViewHolderText1(BaseMultiItemFetchLoadAdapter1 adapter) {
        this.adapter = adapter;
    }

    public void convert(BaseViewHolder holder, final IMMessage message) {
        this.message = message;
        boolean notice = message.getMsgType() == MsgTypeEnum.notification;
        HeadImageView avatar = holder.getView(R.id.img_head);
        TextView name = holder.getView(R.id.txt_name);
        TextView content = holder.getView(R.id.txt_content);
        ImageView image = holder.getView(R.id.img_content);
        avatar.setVisibility(notice ? View.GONE : View.VISIBLE);
        name.setVisibility(notice ? View.GONE : View.VISIBLE);
        // Falls back to the account when the nickname is null or empty.
        name.setText(StringUtils.isNullOrEmpty(message.getFromNick()) ? message.getFromAccount() : message.getFromNick());
        name.setTypeface(DemoCache.typeface);
        content.setTypeface(DemoCache.typeface);
        avatar.loadBuddyAvatar(message.getFromAccount());
        // A new listener is set on every bind, so a recycled row reports its current message. It
        // returns true, consuming the long click, only when a session listener exists.
        avatar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SessionEventListener listener = NimUIKitImpl.getSessionListener();
                if (listener != null) {
                    listener.onAvatarLongClicked(v.getContext(), message);
                }
                return listener != null;
            }
        });
        // Also requires an ImageAttachment, so an image message without one falls through to
        // getDisplayText and shows the unknown-message label.
        if (message.getMsgType() == MsgTypeEnum.image && message.getAttachment() instanceof ImageAttachment) {
            image.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            Glide.with(image).load(((ImageAttachment) message.getAttachment()).getPath()).into(image);
        } else {
            image.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            content.setText(getDisplayText());
        }
        // Set to null on non-audio rows, so a recycled row does not keep an earlier row's playback
        // handler.
        content.setOnClickListener(message.getMsgType() != MsgTypeEnum.audio ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio(v, (AudioAttachment) message.getAttachment());
            }
        });
    }

    protected String getDisplayText() {
        switch (message.getMsgType()) {
            case audio:
                // Duration is divided by 1000 with integer arithmetic, so 5400 shows as 5 followed
                // by a double quote.
                return "[语音] " + ((AudioAttachment) message.getAttachment()).getDuration() / 1000 + "\"";
            case notification:
                // Relies on a notification message carrying a ChatRoomNotificationAttachment; any
                // other attachment type would throw ClassCastException here.
                return getNotificationText((ChatRoomNotificationAttachment) message.getAttachment());
            case text:
                return StringUtils.removeAnyTypeStr(message.getContent());
            default:
                return "[未知消息]";
        }
    }

    /**
     * Joins names with 、 by pairing targets and nicks by index.
     */
    private String getNotificationText(ChatRoomNotificationAttachment attachment) {
        StringBuilder names = new StringBuilder();
        List<String> nicks = attachment.getTargetNicks();
        List<String> targets = attachment.getTargets();
        for (int i = 0; targets != null && i < targets.size(); i++) {
            // nicks may be null or shorter than targets; a missing or empty nick falls back to the
            // account. For example, targets [a, b] with nicks [Ann] gives Ann、b.
            String nick = nicks != null && i < nicks.size() ? nicks.get(i) : null;
            names.append(names.length() == 0 ? "" : "、").append(StringUtils.isNullOrEmpty(nick) ? targets.get(i) : nick);
        }
        // Member events put the name list in front of their phrase, room-wide events ignore it,
        // and unlisted types give an empty string.
        switch (attachment.getType()) {
            case ChatRoomMemberIn:
                return names + " 进入了聊天室";
            case ChatRoomMemberExit:
                return names + " 离开了聊天室";
            case ChatRoomMemberMuteAdd:
                return names + " 被禁言";
            case ChatRoomMemberMuteRemove:
                return names + " 被解除禁言";
            case ChatRoomManagerAdd:
                return names + " 被设为管理员";
            case ChatRoomManagerRemove:
                return names + " 被取消管理员";
            case ChatRoomInfoUpdated:
                return "聊天室信息已更新";
            case ChatRoomRoomMuted:
                return "全体禁言";
            case ChatRoomRoomDeMuted:
                return "解除全体禁言";
            default:
                return "";
        }
    }

    /**
     * When a clip is playing it is stopped first, and if it has the same path the tap ends there
     * as a stop. Otherwise a new player replaces the shared reference and plays on the music
     * stream, so tapping a stopped clip starts it again.
     */
    private static void playAudio(View view, AudioAttachment attachment) {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
            if (attachment.getPath().equals(audioPlayer.getPath())) {
                return;
            }
        }
        // All callbacks are empty, so the row shows no playback state.
        audioPlayer = new AudioPlayer(view.getContext(), attachment.getPath(), new OnPlayListener() {
            @Override
            public void onPrepared() {
            }

            @Override
            public void onCompletion() {
            }

            @Override
            public void onInterrupt() {
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onPlaying(long curPosition) {
            }
        });
        audioPlayer.start(AudioManager.STREAM_MUSIC);
    }
}
