package com.netease.nim.demo.News.Base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.netease.nim.demo.News.Bean.UpdateEvent;
import com.netease.nim.demo.News.Config.FileConfig;
import com.netease.nim.demo.News.View.LoadingView;

import org.xutils.x;

/**
 * Base of the menu pages and the login/register fragments. Subclasses inflate their view in
 * onCreateView; onViewCreated injects the xUtils views and events into it and opens YG_NEWS.XML.
 * Subclasses call init/initView/initData/getData and register with EventBus themselves.
 */
public abstract class BaseFragment extends Fragment {

    /** Keys and success code of the server reply envelope {base:{code,msg},params:{...}}. */
    protected final String CODE = "code";
    protected final String SCUESS = "000";
    protected final String MSG = "msg";
    protected final String BASE = "base";
    protected final String PARAMS = "params";

    /** Public: helpers of the news page in other packages read it. */
    public SharedPreferences mSharedPreferences;
    /**
     * Edits take effect only after the caller calls apply or commit.
     */
    protected SharedPreferences.Editor mEditor;
    protected LoadingView mLoadingDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getActivity is non-null here because onViewCreated runs while the fragment is attached.
        mSharedPreferences = getActivity().getSharedPreferences(FileConfig.DATA_BASE_NAME_XML, Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        // Built for every page, but it appears only when a subclass shows it.
        mLoadingDialog = new LoadingView(getActivity());
        // Runs last so injected handlers can already use the preferences and the dialog.
        x.view().inject(this, view);
    }

    protected void init() {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void getData() {
    }

    /** Clears the locally kept data of the previous user before a new login; pages override it. */
    public void clearDB() {
    }

    /** The update red point shown or hidden; pages that show it subscribe in their override. */
    public void onMessageEvent(UpdateEvent updateEvent) {
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view goes, so the dialog doesn't outlive the page it belongs to.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        super.onDestroyView();
    }
}
