/*
 * Input-panel action that shows the cat_img icon and input_panel_ct label and forwards each click
 * to the InterfaceJT callback given to its constructor.
 */
package com.netease.nim.demo.session.action;

import com.hm.op.yg_news.R;
import com.netease.nim.uikit.business.session.actions.BaseAction;

public class CatImgAction extends BaseAction {

    private InterfaceJT interfaceJT;
    /**
     * The callback must not be null, because onClick calls it without checking.
     */
    public CatImgAction(InterfaceJT interfaceJT) {
        super(R.drawable.cat_img, R.string.input_panel_ct);
        this.interfaceJT=interfaceJT;
    }

    @Override
    public void onClick() {
            interfaceJT.onClickView();
    }

    public interface InterfaceJT {
        void onClickView();
    }
}
