/*
 * Edits a team's announcement. The Team arrives as the serializable extra "obj", and the text box
 * is filled with its announcement. Tapping save (txt_menu) runs getData, which lets only the
 * current account's owner or manager role through, looked up in TeamDataCache. It then sends the
 * new text to TeamService and, on success, posts a GengXinGongGao event so that listening screens
 * reload before this one closes.
 */
package com.netease.nim.demo.main.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Base.MyBaseActivity;
import com.netease.nim.demo.News.Bean.GengXinGongGao;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//编辑群公告
@ContentView(R.layout.edit_gonggao)
public class EditeGroupGongGaoActivity extends MyBaseActivity {
    private Context context;
    private Intent intent;
    @ViewInject(R.id.txt_menu)
    private TextView txtRight;
    private Team myTeam; //群组对象

    @ViewInject(R.id.discussion_name)
    private EditText editText; //群公告

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before initView, because initView reads myTeam set by init.
        init();
        initView();
        initData();
    }

    @Override
    protected void init() {
        super.init();
        context=this;
        intent=getIntent();
        // The team supplies both the initial announcement text and the id used when saving.
        myTeam=(Team) intent.getSerializableExtra("obj");//群组对象
    }

    @SuppressLint("NewApi")
    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("编辑公告");
        txtTitle.setTypeface(DemoCache.typeface);//设置字体

        ivLeft.setImageResource(R.drawable.actionbar_dark_back_icon);
        ivRight.setImageResource(R.drawable.menu_7);
        ivRight.setVisibility(View.GONE);

        txtRight.setVisibility(View.VISIBLE);
        txtRight.setText("保存");
        txtRight.setGravity(Gravity.CENTER);
        txtTitle.setGravity(Gravity.CENTER);
        txtRight.setBackgroundResource(R.drawable.nim_message_button_bottom_send_selector);
        // setBackground(null) removes the background set just above, so the save text has no
        // background.
        txtRight.setBackground(null);

        // The announcement passes through StringUtils.removeAnyTypeStr both when shown here and
        // again when saved.
        editText.setText(StringUtils.removeAnyTypeStr(myTeam.getAnnouncement()));
        txtRight.setTypeface(DemoCache.typeface);//设置字体
    }


    /**
     * 按钮事件
     */
    @Event({R.id.img_btn_left,R.id.txt_menu})
    private void onViewClick(View v){
        switch (v.getId()) {
            case R.id.img_btn_left:
                finish();
                break;
            //保存
            case R.id.txt_menu:
                getData();
                break;
        }
    }


    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    protected void getData() {
        super.getData();
        // The role comes from the local TeamDataCache; null means the account is not found as a
        // member of this team.
        TeamMember teamMember = TeamDataCache.getInstance().getTeamMember(myTeam.getId(), DemoCache.getAccount());
        if (teamMember==null){
            ToolsUtils.showMsg(context,"权限不足！");
            return;
        }
        // 仅群主和管理员可编辑公告
        if (TeamMemberType.Owner == teamMember.getType()||TeamMemberType.Manager == teamMember.getType()){

        }else{
            ToolsUtils.showMsg(context,"权限不足！");
            return;
        }


        // Text is trimmed and filtered before sending; an empty result is still sent as the new
        // announcement.
        String gonggao=StringUtils.removeAnyTypeStr(editText.getText().toString().trim());


        NIMClient.getService(TeamService.class).updateTeam(myTeam.getId(), TeamFieldEnum.Announcement,gonggao).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                ToolsUtils.showMsg(context,"信息更新成功！");
                // The event is posted before finish(), so a listening screen can refresh while
                // this one closes.
                EventBus.getDefault().post(new GengXinGongGao());
                finish();
            }

            @Override
            public void onFailed(int i) {
                // On failure the SDK code is mapped to a message and the screen stays open for
                // another try.
                ToolsUtils.showMsg(context,DemoCache.getErrCodeMsg(i));
            }

            // Exceptions show nothing and leave the screen open.
            @Override
            public void onException(Throwable throwable) {

            }
        });
    }

}
