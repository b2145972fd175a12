/*
 * Sets up a chat screen where a subclass supplies the layout and the message fragment. onCreate
 * sets the layout, reads the session id from the intent's "account" extra, then places the
 * fragment. Back presses go to the fragment first when it is a MyMessageFragment.
 */
package com.netease.nim.demo.main.activity.team;

import android.os.Bundle;

import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nim.demo.main.fragment.team.MyMessageFragment;

/**
 * 会话界面基类：读取会话参数，放入消息 fragment，返回键先交给 fragment
 */
public abstract class MyBaseMessageActivity extends UI {

    protected String sessionId;

    private TFragment messageFragment;

    protected abstract TFragment fragment();

    protected abstract int getContentViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        // This is read before fragment() runs, so a subclass can already use sessionId when it
        // builds its fragment.
        sessionId = getIntent().getStringExtra("account");
        messageFragment = fragment();
        getSupportFragmentManager().beginTransaction().replace(messageFragment.getContainerId(), messageFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (messageFragment instanceof MyMessageFragment && ((MyMessageFragment) messageFragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
