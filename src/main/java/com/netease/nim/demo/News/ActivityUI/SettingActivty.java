/*
 * Shows a settings screen with the app version and the size of the cache folder, opens other
 * screens from its rows, and clears cached data through a bottom dialog. onCreate calls init,
 * initView, initData and getData in that order. init must come first because it stores the context
 * and the dialog callback that the later steps use. The cache size is measured in initView, again
 * in every onResume and again after a clear. Switching user opens the login screen with request
 * code 1, and a successful result sets the "ReshMyINFO" flag through the inherited preferences
 * editor.
 */
package com.netease.nim.demo.News.ActivityUI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.ActivityUI.Login.LoginAndRegisterActivity;
import com.netease.nim.demo.News.Base.BaseActivity;
import com.netease.nim.demo.News.Config.FileConfig;
import com.netease.nim.demo.News.Utils.FileCacheUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.CustomNewDialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

import java.io.File;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Implements CustomNewDialog.DEL so the clear-cache dialog can call back into del() on this
 * activity.
 */
public class SettingActivty extends BaseActivity implements CustomNewDialog.DEL {

    @ViewInject(R.id.img_btn_left)
    private ImageView ivLeft;
    @ViewInject(R.id.img_btn_right)
    private ImageView ivRight;
    @ViewInject(R.id.txt_title_top)
    private TextView txtTitle;

    @ViewInject(R.id.txt_bb)
    private TextView txtBB;
    @ViewInject(R.id.txt_fc)
    private TextView txtFC;
    @ViewInject(R.id.rl_6)
    private RelativeLayout rl5;

    /**
     * Both fields hold this activity, set in init(): context builds intents and toasts, and del is
     * handed to the dialog as its callback.
     */
    private Activity context;
    private CustomNewDialog.DEL del;

    @Override
    protected int getLayoutId() {
        return R.layout.setting_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initView();
        initData();
        getData();
    }

    @Override
    protected void init() {
        super.init();
        // Must run before initView(), which passes context to ToolsUtils.getVersion; otherwise
        // that call would get null.
        context = this;
        del = this;
    }

    @Override
    protected void initView() {
        super.initView();
        ivLeft.setImageResource(R.drawable.actionbar_dark_back_icon);
        txtTitle.setText("设置");
        txtTitle.setTypeface(DemoCache.typeface);
        // Any failure looking up the package version is caught and logged, and the version label
        // then keeps its layout text.
        try {
            PackageInfo info = ToolsUtils.getVersion(context);
            txtBB.setText(info.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getSize() on the next line overwrites this text with the measured size.
        txtFC.setText("1Kb");
        getSize();
    }



    private void getSize() {

        // Starts at 0, so a missing folder or a failed measurement is shown as the formatted size
        // of zero bytes.
        long totalSize = 0; // 总数大小
        File file = new File(FileConfig.file_path);
        if (file != null && file.exists()) {
            try {
                long cacheSize = FileCacheUtils.getFolderSize(file);
                totalSize += cacheSize;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 获得缓存大小的格式化字符串
        String totalCacheSize = FileCacheUtils.getFormatSize(totalSize);

        txtFC.setText(totalCacheSize);
    }

    private void clearDB(){
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Event(value = {2131689745, 2131690179, 2131690186, 2131690128, 2131690190,
            2131690853, 2131689747, 2131690884, 2131690883})
    private void onViewClick(View v) {
        // Ids that match no case fall to default and do nothing.
        switch (v.getId()) {
            case R.id.img_btn_left:
                finish();
                break;
            case R.id.rl_3:
                startActivity(new Intent(context, YJFK_Activity.class));
                break;
            case R.id.rl_2:
                // Passes this activity as the dialog's DEL callback, so del() is the path that
                // runs the cleanup.
                CustomNewDialog alertDialog = new CustomNewDialog(context,del);
                Window dialogWindow = alertDialog.getWindow();
                // Anchors the dialog to the bottom of the window, and y = 20 lifts it that far off
                // the bottom edge.
                dialogWindow.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.y = 20;
                dialogWindow.setAttributes(lp);
                alertDialog.show();
                break;
            case R.id.rl_4:
                startActivity(new Intent(context, GYWM_Activity.class));
                break;
            case R.id.rl_20:
                startActivity(new Intent(context, FontSetActivity.class));
                Log.e("rl5", "onclick");
                break;
            case R.id.btn_change_user:
                Intent intt=new Intent(context, LoginAndRegisterActivity.class);
                // Request code 1 must match the case in onActivityResult, which flags the profile
                // for refresh.
                intt.putExtra("sel",1);
                startActivityForResult(intt,1);
                break;
            case R.id.btn_sys_out:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void getData() {
        super.getData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled login, change nothing.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 1:
                    // commit() writes synchronously, so the flag is stored before any screen
                    // resumed next reads it.
                    mEditor.putBoolean("ReshMyINFO", true);
                    mEditor.commit();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-measures the cache when the user returns from another screen, so the label stays
        // current.
        getSize();
    }

    @Override
    public void del() {
        // Cleanup runs only when FileConfig.SAVEPATH exists, and the data cleaned is
        // FileConfig.file_path; if SAVEPATH is absent the user is told there is no cached data.
        File file = new File(FileConfig.SAVEPATH);
        if (file != null && file.exists()) {
            FileCacheUtils.cleanApplicationData(context, FileConfig.file_path);
            clearDB();
            // Also clears the NIM SDK's local message database through its MsgService.
            NIMClient.getService(MsgService.class).clearMsgDatabase(true);
            ToolsUtils.showMsg(context, "缓存数据已清理！");
            // Refreshes the label so it shows the size left after cleaning.
            getSize();
        } else {
            ToolsUtils.showMsg(context, "暂无缓存数据！");
        }
    }
}
