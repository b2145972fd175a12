/* Stand-in for the NetEase IM UI kit (not served): members the app calls, written from its callers. */
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.hm.op.yg_news.R;
import com.netease.nim.uikit.common.media.picker.PickImageHelper;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/** Picks a picture and sends it as an image message of the session. */
public class ImageAction extends BaseAction {
    private static final int PICK_IMAGE = 1;

    public ImageAction() {
        super(android.R.drawable.ic_menu_gallery, R.string.nim_kit_image);
    }

    @Override
    public void onClick() {
        PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
        option.multiSelect = false;
        PickImageHelper.pickImage(getActivity(), makeRequestCode(PICK_IMAGE), option);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null) return;
        String path = data.getStringExtra("file_path");
        if (path == null) return;
        File file = new File(path);
        IMMessage msg = getSessionType() == SessionTypeEnum.ChatRoom
                ? ChatRoomMessageBuilder.createChatRoomImageMessage(getAccount(), file, file.getName())
                : MessageBuilder.createImageMessage(getAccount(), getSessionType(), file, file.getName());
        getContainer().proxy.sendMessage(msg);
    }
}
