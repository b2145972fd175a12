/* Stand-in for the NetEase IM UI kit (not served): members the app calls, written from its callers. */
package com.netease.nim.uikit.api.model.session;

import java.io.Serializable;

/** How a chat session looks: background picture (uri) or colour. */
public class SessionCustomization implements Serializable {
    public String backgroundUri;
    public int backgroundColor;
}
