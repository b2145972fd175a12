/* Stand-in for the NetEase IM UI kit (not served): members the app calls, written from its callers. */
package com.netease.nim.uikit.business.ait;

/** The input box a mention manager edits. */
public interface AitTextChangeListener {
    void onTextAdd(String content, int start, int length);

    void onTextDelete(int start, int length);
}
