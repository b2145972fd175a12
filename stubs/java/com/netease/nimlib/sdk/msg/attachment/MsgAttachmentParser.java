/* Stand-in for the NetEase IM SDK (nimlib; the served 3.2.0 cannot run here): in-process replacement, members the app calls. */
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/** Turns the JSON text of a custom attachment back into an attachment on the receiving side. */
public interface MsgAttachmentParser extends Serializable {
    MsgAttachment parse(String attach);
}
