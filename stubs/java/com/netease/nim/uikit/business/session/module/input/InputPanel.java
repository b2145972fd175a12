/* Stand-in for the NetEase IM UI kit (not served): members the app calls, written from its callers. */
package com.netease.nim.uikit.business.session.module.input;

import android.view.View;

import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;

import java.util.List;

/** The kit's standard input panel; same behaviour as InputPanel1. */
public class InputPanel extends InputPanel1 {
    public InputPanel(Container container, View view, List<BaseAction> actions, boolean isTextAudioSwitchShow) {
        super(container, view, actions, isTextAudioSwitchShow);
    }

    public InputPanel(Container container, View view, List<BaseAction> actions) {
        super(container, view, actions);
    }
}
