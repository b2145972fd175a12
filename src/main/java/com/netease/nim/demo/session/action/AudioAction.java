/*
 * Input-panel action that shows the audio icon and label and forwards each click to the ClickAudio
 * callback given to its constructor.
 */
package com.netease.nim.demo.session.action;

import com.hm.op.yg_news.R;
import com.netease.nim.uikit.business.session.actions.BaseAction;

public class AudioAction extends BaseAction {

    private ClickAudio clickAudio;

    /**
     * The callback must not be null, because onClick calls it without checking.
     */
    public AudioAction(ClickAudio clickAudio) {
        super(R.drawable.menu_yuyin, R.string.input_panel_audio);
        this.clickAudio = clickAudio;

    }

    @Override
    public void onClick() {
        clickAudio.onClickAudio();
    }

    public interface ClickAudio {
        void onClickAudio();
    }
}
