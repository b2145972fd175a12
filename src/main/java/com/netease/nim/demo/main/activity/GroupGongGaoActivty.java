/*
 * Shows a team's announcement, found through the "roomId" extra, with any link in it opening in
 * WebNewsActivity. getData queries the team from TeamService when the screen is created, on
 * pull-down refresh, and whenever a GengXinGongGao event arrives, which the edit screen posts
 * after a save. Each successful query stores the team in myTeam, shows the edit button only to an
 * owner or manager, and redraws the text. The edit button opens EditeGroupGongGaoActivity with
 * myTeam. The activity registers with EventBus in init and unregisters in onDestroy.
 */
package com.netease.nim.demo.main.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.ActivityUI.WebNewsActivity;
import com.netease.nim.demo.News.Base.MyBaseActivity;
import com.netease.nim.demo.News.Bean.GengXinGongGao;
import com.netease.nim.demo.News.Bean.NewsPopItem;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.uikit.common.ui.ptr2.PullToRefreshLayout;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//群公告页面
@ContentView(R.layout.gaogaodetails)
public class GroupGongGaoActivty extends MyBaseActivity {
    private Context context;
    private Intent intent;
    @ViewInject(R.id.txt_menu)
    private TextView txtRight;

    private Team myTeam; //群组对象
    private String roomId; //群组id

    @ViewInject(R.id.ed_gonggao)
    private TextView editText; //群公告

    @ViewInject(R.id.swipe_refresh)
    private PullToRefreshLayout pullToRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initView();
        initData();
        // getData runs last because its callback writes to views that initView sets up.
        getData();
    }

    @Override
    protected void init() {
        super.init();
        // Registration is matched by unregister in onDestroy.
        EventBus.getDefault().register(this);
        context=this;
        intent=getIntent();
        roomId=intent.getStringExtra("roomId");//群组id
        ToolsUtils.showLog("群组id",">>>>>>>>>"+roomId);
    }

    @SuppressLint("NewApi")
    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("公告");
        txtTitle.setTypeface(DemoCache.typeface);//设置字体

        ivLeft.setImageResource(R.drawable.actionbar_dark_back_icon);
        ivRight.setImageResource(R.drawable.menu_7);
        ivRight.setVisibility(View.GONE);

        txtRight.setText("编辑");
        txtRight.setGravity(Gravity.CENTER);
        txtTitle.setGravity(Gravity.CENTER);
        txtRight.setBackgroundResource(R.drawable.nim_message_button_bottom_send_selector);
        txtRight.setBackground(null);
        txtRight.setTypeface(DemoCache.typeface);//设置字体
        // The edit button stays hidden until a query has confirmed the current account's role.
        txtRight.setVisibility(View.GONE);
        findViewById(R.id.img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only pull-down refresh is used; pull-up is disabled and its callback is empty.
        pullToRefreshLayout.setPullUpEnable(false);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {

                getData();
            }

            @Override
                public void onPullUpToRefresh() {
             }
        });
    }


    // 更新了群公告消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GengXinGongGao event){
        if (event !=null){
            // Re-queries the team so the announcement saved by the edit screen is shown.
            getData();//更新群公告信息
        }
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
            //编辑
            case R.id.txt_menu:
                Intent mIntent=new Intent(context,EditeGroupGongGaoActivity.class);
                // myTeam is set only by a successful query, and the button is shown only after
                // one.
                mIntent.putExtra("obj",myTeam);
                startActivityForResult(mIntent,1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No result is read here; updates arrive through the GengXinGongGao event instead.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 设置放大点击后的url
     */
    private void setGG_TextContent(String gg_conteent) {
        // Any URLSpan already on the displayed text is swapped for a MyURLSpan over the same
        // range, so links open inside the app.
        editText.setText(StringUtils.removeAnyTypeStr(gg_conteent));
        final CharSequence text = editText.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) text;
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();
            for (URLSpan urlSpan : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(urlSpan.getURL());
                // EXCLUSIVE_INCLUSIVE lets text typed at the link's end extend it but text typed
                // at its start does not.
                style.setSpan(myURLSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            editText.setText(style);
        }
    }

    //点击超连接时调用
    private class MyURLSpan extends ClickableSpan {

        private String url;

        public MyURLSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View arg0) {
            // The link is wrapped in a NewsPopItem and opened with type 1.
            NewsPopItem pop = new NewsPopItem();
            pop.url = url;
            Intent in = new Intent(context, WebNewsActivity.class);
            in.putExtra("obj", pop);
            in.putExtra("type", 1);
            GroupGongGaoActivty.this.startActivity(in);
        }
    }



    @Override
    protected void getData() {
        super.getData();
        NIMClient.getService(TeamService.class).queryTeam(roomId).setCallback( new RequestCallbackWrapper<Team>(){
            @Override
            public void onSuccess(Team team) {
                super.onSuccess(team);
                myTeam=team;

                // The role is read from the local TeamDataCache, not from the team that was just
                // queried.
                TeamMember myTeamMember = TeamDataCache.getInstance().getTeamMember(roomId, DemoCache.getAccount());
                if (myTeamMember==null){
                    txtRight.setVisibility(View.GONE);
                }else{
                    if (TeamMemberType.Owner ==myTeamMember.getType() || TeamMemberType.Manager==myTeamMember.getType()){
                        txtRight.setVisibility(View.VISIBLE);
                    }else{
                        txtRight.setVisibility(View.GONE);
                    }
                }

                // A null team leaves the previous announcement on screen.
                if (team!=null){
                    //设置群公告内容
                    setGG_TextContent(StringUtils.removeAnyTypeStr(team.getAnnouncement()));
                }
                // The refresh spinner is stopped on both success and failure.
                pullToRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailed(int i) {
                super.onFailed(i);
                ToolsUtils.showMsg(context, DemoCache.getErrCodeMsg(i));
                ToolsUtils.showLog("queryTeam失败","群资料获取失败！="+i);
                pullToRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                // Exceptions only print a stack trace; no message is shown.
                throwable.printStackTrace();
            }

            @Override
            public void onResult(int code, Team t, Throwable exception) {
            }
        });

    }


}
