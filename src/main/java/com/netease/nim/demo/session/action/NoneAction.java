/*
 * Input-panel action whose icon is the white color resource and whose label is input_panel_ct;
 * clicking it does nothing.
 */
package com.netease.nim.demo.session.action;

import com.hm.op.yg_news.R;
import com.netease.nim.uikit.business.session.actions.BaseAction;

public class NoneAction extends BaseAction {
    public NoneAction() {
        super(R.color.white, R.string.input_panel_ct);
    }

    @Override
    public void onClick() {
    }

}
