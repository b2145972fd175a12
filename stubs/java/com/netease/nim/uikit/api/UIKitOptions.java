/* Stand-in for the NetEase IM UI kit (not served): members the app calls, written from its callers. */
package com.netease.nim.uikit.api;

public class UIKitOptions {
    /** Whether @-mentions are tracked in the chat input. */
    public boolean aitEnable = true;
}
