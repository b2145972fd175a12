/*
 * Input-panel action that shows the emoji icon and label and forwards each click to the ClickEmoji
 * callback given to its constructor.
 */
package com.netease.nim.demo.session.action;

import com.hm.op.yg_news.R;
import com.netease.nim.uikit.business.session.actions.BaseAction;

public class EmojiAction extends BaseAction {

    private ClickEmoji clickEmoji;

    /**
     * The callback must not be null, because onClick calls it without checking.
     */
    public EmojiAction(ClickEmoji clickEmoji) {
        super(R.drawable.menu_biaoqing, R.string.input_panel_emoji);
        this.clickEmoji = clickEmoji;
    }

    @Override
    public void onClick() {
        clickEmoji.onClickEmoji();
    }

    public interface ClickEmoji {
        void onClickEmoji();
    }
}
