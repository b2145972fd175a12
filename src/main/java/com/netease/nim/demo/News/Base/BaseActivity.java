package com.netease.nim.demo.News.Base;

/**
 * Base of the screens that name their layout in getLayoutId(); otherwise the same as MyBaseActivity.
 */
public abstract class BaseActivity extends MyBaseActivity {

    /**
     * Layout resource id; setLayout applies it before MyBaseActivity injects views.
     */
    protected abstract int getLayoutId();

    @Override
    protected void setLayout() {
        setContentView(getLayoutId());
    }
}
