package com.netease.nim.demo.News.ActivityUI.Menu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.MyTimeBroadcastReceiver;
import com.netease.nim.demo.News.ActivityUI.Login.LoginAndRegisterActivity;
import com.netease.nim.demo.News.ActivityUI.NewsCheck.NewsCheckActivity;
import com.netease.nim.demo.News.Adapter.HistoryAdapter;
import com.netease.nim.demo.News.Base.BaseFragment;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.HistoryInfo;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Bean.NewsInfo;
import com.netease.nim.demo.News.Bean.ReciverDataChange;
import com.netease.nim.demo.News.Bean.StatusInfo;
import com.netease.nim.demo.News.Config.FileConfig;
import com.netease.nim.demo.News.Utils.DateTimeUtil;
import com.netease.nim.demo.News.Utils.MD5Utils;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.LoadingView;
import com.netease.nim.demo.News.View.LoginApp;
import com.netease.nim.demo.News.View.MyView;
import com.netease.nim.demo.main.activity.MainActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SW_Fragment extends BaseFragment implements LoginApp.LoginAppInterface, HistoryAdapter.ViewItemClickListener {

    @ViewInject(R.id.img_btn_left)//左上角图标
    private ImageView ivLeft;

    @ViewInject(R.id.img_btn_right)//右上角图标
    private ImageView ivRight;

    @ViewInject(R.id.txt_title_top)//标题
    private TextView txtTitle;

    @ViewInject(R.id.ll_p)
    private LinearLayout layoutP;

    @ViewInject(R.id.list)
    private RecyclerView recyclerView;

    @ViewInject(R.id.bgt)
    private TextView txtBtm;

    @ViewInject(R.id.txt_num)//底部的总数
    private TextView txtNum;

    @ViewInject(R.id.txt_lab)
    private TextView txtLab;

    @ViewInject(R.id.txt_no)
    private TextView txtNo;

    @ViewInject(R.id.srl_push)
    private SwipeRefreshLayout srlPush;

    @ViewInject(R.id.img_share)
    private ImageView imgShare;

    @ViewInject(R.id.rl_ll)
    private LinearLayout relativeLayout;

    @ViewInject(R.id.txt_lab_ty)
    private TextView txtLabTy;

    @ViewInject(R.id.my_web_view)
    private MyView myView;

    @ViewInject(R.id.img_bg)
    private ImageView imgBg;

    @ViewInject(R.id.rl_top)
    private RelativeLayout rlTop;

    @ViewInject(R.id.rl_cl)
    private RelativeLayout rlCl;

    //总数
    private int totalCount;

    //未读完时展示的文字
    private String unfinishedTip;

    //全读后展示的文字
    private String finishedTip;

    //图片
    private String background;


    private static final String PATTERN_DATETIME = "yyyy-MM-dd";

    //获取到历史新闻列表
    private List<HistoryInfo> historyInfos;

    private Activity context;

    //查看新闻详情的请求码
    private final int R_D = 101;

    //已经读了的数量
    private int readCount = 0;

    //记录多个未读有序位置
    private int mySel = 0;

    private LoginApp loginApp;

    private HistoryAdapter adapter;

    private ImageOptions imageOptions;

    private LoginApp.LoginAppInterface loginAppInterface;
    private HistoryAdapter.ViewItemClickListener onRecyclerViewItemClickListener;

    private MyTimeBroadcastReceiver changeReceiver;


    //控制颜色
    private final int[][] bgColor = {
            {R.drawable.color_a_1, R.drawable.color_a_2, R.drawable.color_a_3, R.drawable.color_a_4, R.drawable.color_a_5},
            {R.drawable.color_b_1, R.drawable.color_b_2, R.drawable.color_b_3, R.drawable.color_b_4, R.drawable.color_b_5},
            {R.drawable.color_c_1, R.drawable.color_c_2, R.drawable.color_c_3, R.drawable.color_c_4, R.drawable.color_c_5},
            {R.drawable.color_d_1, R.drawable.color_d_2, R.drawable.color_d_3, R.drawable.color_d_4, R.drawable.color_d_5},
            {R.drawable.color_e_1, R.drawable.color_e_2, R.drawable.color_e_3, R.drawable.color_e_4, R.drawable.color_e_5},
            {R.drawable.color_f_1, R.drawable.color_f_2, R.drawable.color_f_3, R.drawable.color_f_4, R.drawable.color_f_5},
            {R.drawable.color_g_1, R.drawable.color_g_2, R.drawable.color_g_3, R.drawable.color_g_4, R.drawable.color_g_5},
    };

    //一个星期对应的7种颜色中一种颜色的颜色顺序
    private int[] mySelColors;

    //当前界面的颜色顺序
    private int myNowSel = 0;

    private int weekIndex;


    private Bitmap bitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.sw_fragment, container, false);
        return parent;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        init();
        initView();
        getData();
    }


    @Override
    protected void init() {
        super.init();
        context = getActivity();
        loginAppInterface = this;
        onRecyclerViewItemClickListener = this;
        imageOptions = new ImageOptions.Builder().setCrop(true).setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.no_img).setFailureDrawableId(R.drawable.no_img).build();
        changeReceiver = new MyTimeBroadcastReceiver(context);
        changeReceiver.bind(context);
        long time = mSharedPreferences.getLong("hisTime", 0);
        long nowTime = DateTimeUtil.getTimeOfLong(DateTimeUtil.getCurrentDate(), PATTERN_DATETIME);
        if (time <= 0) {//首次刷新
            mEditor.putLong("hisTime", nowTime);
            mEditor.commit();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setText("上文");
        txtTitle.setTypeface(DemoCache.typeface);
        txtLab.setTypeface(DemoCache.typeface);
        txtNo.setTypeface(DemoCache.typeface);
        txtNo.getPaint().setFlags(TextPaint.UNDERLINE_TEXT_FLAG);
        txtNo.getPaint().setAntiAlias(true);
        ivRight.setVisibility(View.INVISIBLE);
        ivLeft.setImageResource(R.drawable.news_menu_left);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        srlPush.setColorSchemeColors(Color.BLACK);
        srlPush.setEnabled(false);
        srlPush.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }

    @Override
    public void onItemClick(View view, HistoryInfo info) {
        if (info != null) {
            Intent intent = new Intent(context, NewsCheckActivity.class);
            intent.putExtra("obj", info.id);
            intent.putExtra("title", info.title);
            intent.putExtra("type", 5);
            startActivityForResult(intent, R_D);
        } else {
            ToolsUtils.showLog("信息不存在", "==================");
        }
    }


    @Override
    protected void initData() {
        super.initData();
        List<HistoryInfo> listNow = new ArrayList<>();
        adapter = new HistoryAdapter(context, listNow, onRecyclerViewItemClickListener);
        recyclerView.setAdapter(adapter);
        if (historyInfos != null && historyInfos.size() > 0) {
            mySel = 0;
            readCount = 0;
            txtBtm.setVisibility(View.GONE);
            totalCount = historyInfos.size();

            if (DemoCache.db != null) {
                x.task().run(new Runnable() {

                    @Override
                    public void run() {
                        Iterator<HistoryInfo> item = historyInfos.iterator();
                        while (item.hasNext()) {
                            HistoryInfo info = item.next();
                            try {
                                HistoryInfo dbInfo = DemoCache.db.selector(HistoryInfo.class).where("id", "=", info.id).findFirst();
                                NewsInfo newsInfo = DemoCache.db.selector(NewsInfo.class).where("newsId", "=", info.id).findFirst();
                                if (dbInfo != null) {
                                    info.status = dbInfo.status;
                                }
                                if (newsInfo != null) {//已经存在
                                    info.status = 1;
                                }
                                if (info.status == 1) {
                                    readCount++;
                                    item.remove();
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        readCount++;
                        x.task().post(new Runnable() {

                            @Override
                            public void run() {//主线程中的处理
                                if (totalCount > 0) {
                                    txtNum.setText(readCount + "/" + totalCount);
                                    layoutP.setVisibility(View.VISIBLE);
                                    if (readCount > 0) {
                                        ToolsUtils.showLog("散文", "1111111111111111111");
                                        if (readCount > totalCount) {//已经全部读完了
                                            layoutP.setVisibility(View.INVISIBLE);
                                            txtLab.setText(finishedTip);
                                        } else {//未读完
                                            if (mySel < historyInfos.size()) {
                                                ToolsUtils.showLog("散文", "23333333333333333333333");
                                                layoutP.setVisibility(View.VISIBLE);
                                                txtLab.setText(unfinishedTip);
                                                HistoryInfo infs = historyInfos.get(mySel);
                                                adapter.addInfo(infs);
                                            } else {
                                                layoutP.setVisibility(View.INVISIBLE);
                                                txtLab.setText(finishedTip);
                                            }
                                        }
                                    }
                                } else {
                                    txtLab.setText(finishedTip);
                                    txtNum.setText("");
                                    layoutP.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    }
                });
            }
            getBgColor(true);
        } else {
            layoutP.setVisibility(View.VISIBLE);
            txtNo.setVisibility(View.VISIBLE);
            txtBtm.setVisibility(View.VISIBLE);
            getBgColor(false);
        }
    }


    @Event({R.id.img_btn_left, R.id.img_share, R.id.img_btn})
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.img_btn_left://左边菜单按钮
                MainActivity.mainActivity.drawer.openDrawer(Gravity.LEFT);
                break;
            case R.id.img_share://分享
                if (layoutP.getVisibility() == View.VISIBLE) {
                    cut(false);
                } else {
                    cut(true);
                }
                break;
            case R.id.img_btn:
                clikcNext();
                break;
            default:
                break;
        }
    }

    private void clikcNext() {
        if (mySel >= historyInfos.size()) {
            return;
        }
        if (mySel >= 0) {
            HistoryInfo info = historyInfos.get(mySel);
            saveInfo(info);
        } else {
            readCount++;
            txtNum.setText(readCount + "/" + totalCount);
        }
        mySel++;
        if (mySel < historyInfos.size()) {
            HistoryInfo infs = historyInfos.get(mySel);
            adapter.addInfo(infs);
            txtLab.setText(unfinishedTip);
            layoutP.setVisibility(View.VISIBLE);
        } else {
            layoutP.setVisibility(View.INVISIBLE);
            txtLab.setText(finishedTip);
        }
        myNowSel++;
        if (myNowSel > 4) {
            myNowSel = 0;
        }
        setJbColor(true);
    }

    private void saveInfo(HistoryInfo info) {
        if (info != null) {
            if (info.status != 1) {
                info.status = 1;
                if (DemoCache.db != null) {
                    try {
                        DemoCache.db.saveOrUpdate(info);
                        readCount++;
                        txtNum.setText(readCount + "/" + totalCount);
                        if (readCount > totalCount) {//已经全部读取完成
                            layoutP.setVisibility(View.INVISIBLE);
                            txtLab.setText(finishedTip);
                        } else {
                            layoutP.setVisibility(View.VISIBLE);
                            txtLab.setText(unfinishedTip);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void getBgColor(boolean isHas) {
        weekIndex = DateTimeUtil.getNowXingQi() - 1;
        mySelColors = bgColor[weekIndex];
        setJbColor(isHas);
    }

    private void setJbColor(boolean isHas) {
        if (isHas) {
            rlTop.setVisibility(View.VISIBLE);
            rlCl.setVisibility(View.VISIBLE);
            txtNo.setVisibility(View.GONE);
        } else {
            rlTop.setVisibility(View.INVISIBLE);
            rlCl.setVisibility(View.INVISIBLE);
            txtNo.setVisibility(View.VISIBLE);
        }
        txtLabTy.setBackgroundResource(R.drawable.ty_lab);
        relativeLayout.setBackgroundResource(mySelColors[myNowSel]);
        switch (weekIndex) {
            case 0:
                txtLab.setBackgroundResource(R.drawable.lab_a);
                imgShare.setImageResource(R.drawable.share_a);
                switch (myNowSel) {
                    case 0:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_A_1_1));
                        break;
                    case 1:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_A_2_1));
                        break;
                    case 2:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_A_3_1));
                        break;
                    case 3:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_A_4_1));
                        break;
                    case 4:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_A_5_1));
                        break;
                }
                break;
            case 1:
                txtLab.setBackgroundResource(R.drawable.lab_b);
                imgShare.setImageResource(R.drawable.share_b);
                switch (myNowSel) {
                    case 0:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_B_1_1));
                        break;
                    case 1:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_B_2_1));
                        break;
                    case 2:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_B_3_1));
                        break;
                    case 3:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_B_4_1));
                        break;
                    case 4:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_B_5_1));
                        break;
                }
                break;
            case 2:
                txtLab.setBackgroundResource(R.drawable.lab_c);
                imgShare.setImageResource(R.drawable.share_c);
                switch (myNowSel) {
                    case 0:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_C_1_1));
                        break;
                    case 1:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_C_2_1));
                        break;
                    case 2:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_C_3_1));
                        break;
                    case 3:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_C_4_1));
                        break;
                    case 4:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_C_5_1));
                        break;
                }
                break;
            case 3:
                txtLab.setBackgroundResource(R.drawable.lab_d);
                imgShare.setImageResource(R.drawable.share_d);
                switch (myNowSel) {
                    case 0:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_D_1_1));
                        break;
                    case 1:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_D_2_1));
                        break;
                    case 2:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_D_3_1));
                        break;
                    case 3:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_D_4_1));
                        break;
                    case 4:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_D_5_1));
                        break;
                }
                break;
            case 4:
                txtLab.setBackgroundResource(R.drawable.lab_e);
                imgShare.setImageResource(R.drawable.share_e);
                switch (myNowSel) {
                    case 0:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_E_1_1));
                        break;
                    case 1:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_E_2_1));
                        break;
                    case 2:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_E_3_1));
                        break;
                    case 3:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_E_4_1));
                        break;
                    case 4:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_E_5_1));
                        break;
                }
                break;
            case 5:
                txtLab.setBackgroundResource(R.drawable.lab_f);
                imgShare.setImageResource(R.drawable.share_f);
                switch (myNowSel) {
                    case 0:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_F_1_1));
                        break;
                    case 1:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_F_2_1));
                        break;
                    case 2:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_F_3_1));
                        break;
                    case 3:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_F_4_1));
                        break;
                    case 4:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_F_5_1));
                        break;
                }
                break;
            case 6:
                txtLab.setBackgroundResource(R.drawable.lab_g);
                imgShare.setImageResource(R.drawable.share_g);
                switch (myNowSel) {
                    case 0:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_G_1_1));
                        break;
                    case 1:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_G_2_1));
                        break;
                    case 2:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_G_3_1));
                        break;
                    case 3:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_G_4_1));
                        break;
                    case 4:
                        myView.setColor(ContextCompat.getColor(context, R.color.color_G_5_1));
                        break;
                }
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        changeReceiver.unbind(context);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StatusInfo event) {
        if (event != null) {
            ToolsUtils.showLog("收到推送回调", "" + JSONObject.toJSONString(event));
        } else {
            ToolsUtils.showLog("收到推送回调", "null");
        }
        getData();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ReciverDataChange event) {//收到数据变化通知，直接刷新本页
        if (event != null) {
            ToolsUtils.showLog("收到推送回调ReciverDataChange", "" + JSONObject.toJSONString(event));
        } else {
            ToolsUtils.showLog("收到推送回调ReciverDataChange", "null");
        }
        getData();
    }

    private void loginAg(int sel) {
        if (MainActivity.mainActivity != null && !MainActivity.mainActivity.isDestroyedCompatible()) {
            loginApp = new LoginApp(context, sel, loginAppInterface);
            loginApp.show();
        }
    }


    @Override
    protected void getData() {
        if (ToolsUtils.isConnectInternet(context)) {
            if (!srlPush.isRefreshing()) {
                if (mLoadingDialog == null) {
                    mLoadingDialog = new LoadingView(context);
                }
                if (!isHidden()) {//是否主界面显示状态，true：隐藏状态；false：显示状态
                    mLoadingDialog.show();
                }
            }
            RequestParams params = new RequestParams("http://test.portal.example/app/news/10026?ver=1.0");
            HttpTo to = new HttpTo();
            BaseTo base = new BaseTo(context);
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            to.base = base;
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);
            ToolsUtils.showLog("请求历史新闻参数", ">>" + base.uid);
            x.http().post(params, new Callback.CommonCallback<String>() {

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("历史新闻返回", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    if ("000".equals(jsonStatus.getString("code"))) {
                        long nowTime = DateTimeUtil.getTimeOfLong(DateTimeUtil.getCurrentDate(), PATTERN_DATETIME);
                        mEditor.putLong("hisTime", nowTime);
                        mEditor.commit();
                        JSONObject jsonParam = jsonObjec.getJSONObject("params");
                        historyInfos = JSONArray.parseArray(jsonParam.getString("data"), HistoryInfo.class);
                        if (historyInfos == null) {
                            historyInfos = new ArrayList<>();
                        }
                        finishedTip = StringUtils.removeAnyTypeStr(jsonParam.getString("finishedTip"));
                        unfinishedTip = StringUtils.removeAnyTypeStr(jsonParam.getString("unfinishedTip"));
                        background = StringUtils.removeAnyTypeStr(jsonParam.getString("background"));
                        txtLab.setText(unfinishedTip);
                        downloadFile(background);
                        initData();
                    } else {
                        ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                        if (ToolsUtils.needLogin(jsonStatus.getString("code"))) {//需要登录的
                            loginAg(1);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    ToolsUtils.showMsg(context, R.string.err_data);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    srlPush.setRefreshing(false);

                }
            });
        } else {
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }


    //刷新数据
    private void reshView() {
        if (ToolsUtils.isConnectInternet(context)) {
            if (!srlPush.isRefreshing()) {
                if (mLoadingDialog == null) {
                    mLoadingDialog = new LoadingView(context);
                }
                if (!isHidden()) {//是否主界面显示状态，true：隐藏状态；false：显示状态
                    mLoadingDialog.show();
                }
            }
            RequestParams params = new RequestParams("http://test.portal.example/app/news/10026?ver=1.0");
            HttpTo to = new HttpTo();
            BaseTo base = new BaseTo(context);
            base.uid = mSharedPreferences.getString("UID", "");
            base.token = StringUtils.removeAnyTypeStr(mSharedPreferences.getString("token", ""));
            to.base = base;
            String toJson = JSONObject.toJSONString(to);
            params.setBodyContent(toJson);
            ToolsUtils.showLog("请求历史新闻参数", ">>" + base.uid);
            x.http().post(params, new Callback.CommonCallback<String>() {

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onSuccess(String result) {
                    ToolsUtils.showLog("历史新闻返回", ">>" + result);
                    JSONObject jsonObjec = JSONObject.parseObject(result);
                    JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                    if ("000".equals(jsonStatus.getString("code"))) {
                        long nowTime = DateTimeUtil.getTimeOfLong(DateTimeUtil.getCurrentDate(), PATTERN_DATETIME);
                        mEditor.putLong("hisTime", nowTime);
                        mEditor.commit();
                        JSONObject jsonParam = jsonObjec.getJSONObject("params");
                        historyInfos = JSONArray.parseArray(jsonParam.getString("data"), HistoryInfo.class);
                        if (historyInfos == null) {
                            historyInfos = new ArrayList<>();
                        }
                        finishedTip = StringUtils.removeAnyTypeStr(jsonParam.getString("finishedTip"));
                        unfinishedTip = StringUtils.removeAnyTypeStr(jsonParam.getString("unfinishedTip"));
                        background = StringUtils.removeAnyTypeStr(jsonParam.getString("background"));
                        txtLab.setText(unfinishedTip);
                        downloadFile(background);
                        initDateView();
                    } else {
                        ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                        if (ToolsUtils.needLogin(jsonStatus.getString("code"))) {//需要登录的
                            loginAg(1);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    ToolsUtils.showMsg(context, R.string.err_data);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    srlPush.setRefreshing(false);

                }
            });
        } else {
            ToolsUtils.showMsg(context, R.string.err_network);
        }
    }

    private HistoryInfo lastRead = null;

    //二次初始化首页信息
    private void initDateView() {
        List<HistoryInfo> listNow = new ArrayList<>();
        adapter = new HistoryAdapter(context, listNow, onRecyclerViewItemClickListener);
        recyclerView.setAdapter(adapter);
        if (historyInfos != null && historyInfos.size() > 0) {
            mySel = 0;
            readCount = 0;
            txtBtm.setVisibility(View.GONE);
            totalCount = historyInfos.size();

            if (DemoCache.db != null) {
                lastRead = null;
                x.task().run(new Runnable() {

                    @Override
                    public void run() {
                        Iterator<HistoryInfo> item = historyInfos.iterator();
                        while (item.hasNext()) {
                            HistoryInfo info = item.next();
                            try {
                                HistoryInfo dbInfo = DemoCache.db.selector(HistoryInfo.class).where("id", "=", info.id).findFirst();
                                NewsInfo newsInfo = DemoCache.db.selector(NewsInfo.class).where("newsId", "=", info.id).findFirst();
                                if (dbInfo != null) {
                                    info.status = dbInfo.status;
                                }
                                if (info.status == 1) {
                                    lastRead = info;
                                }
                                if (newsInfo != null) {//已经存在
                                    info.status = 1;
                                }
                                if (info.status == 1) {
                                    readCount++;
                                    item.remove();
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        readCount++;
                        x.task().post(new Runnable() {

                            @Override
                            public void run() {//主线程中的处理
                                if (totalCount > 0) {
                                    txtNum.setText(readCount + "/" + totalCount);
                                    layoutP.setVisibility(View.VISIBLE);
                                    if (readCount > 0) {
                                        ToolsUtils.showLog("散文", "1111111111111111111");
                                        if (readCount > totalCount) {//已经全部读完了
                                            layoutP.setVisibility(View.INVISIBLE);
                                            txtLab.setText(finishedTip);
                                        } else {//未读完
                                            if (lastRead != null) {
                                                mySel = -1;
                                                adapter.addInfo(lastRead);
                                            } else {
                                                int indx = mySel;
                                                if (indx < historyInfos.size()) {
                                                    mySel = indx;
                                                    HistoryInfo infs = historyInfos.get(mySel);
                                                    adapter.addInfo(infs);
                                                    txtLab.setText(unfinishedTip);
                                                    layoutP.setVisibility(View.VISIBLE);
                                                } else {
                                                    layoutP.setVisibility(View.INVISIBLE);
                                                    txtLab.setText(finishedTip);
                                                }
                                            }
                                        }
                                    } else {
                                        readCount++;
                                        txtNum.setText(readCount + "/" + totalCount);
                                        layoutP.setVisibility(View.VISIBLE);
                                        ToolsUtils.showLog("散文", "222222222222222222");
                                        txtLab.setText(unfinishedTip);
                                        HistoryInfo infs = historyInfos.get(mySel);
                                        adapter.addInfo(infs);
                                    }
                                } else {
                                    txtLab.setText(finishedTip);
                                    txtNum.setText("");
                                    layoutP.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    }
                });
            }
            getBgColor(true);
        } else {
            layoutP.setVisibility(View.VISIBLE);
            txtNo.setVisibility(View.VISIBLE);
            txtBtm.setVisibility(View.VISIBLE);
            getBgColor(false);
        }
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1://登录或退出登录边接收修改数据
                    getData();
                    break;
                case R_D:
                    clikcNext();
                    break;
                default:
                    break;
            }
        }
    }

    //登陆或退出处理对应的点击事件处理
    @Override
    public void clickOK(int sel) {
        Intent intt = new Intent(context, LoginAndRegisterActivity.class);
        intt.putExtra("sel", 1);
        startActivityForResult(intt, sel);
        if (loginApp != null) {
            loginApp.dismiss();
        }
    }


    //下载背景图片并显示，已缓存时直接读取本地文件
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void downloadFile(String url) {
        String fileName = MD5Utils.getIntence().getMD5Code(url) + ".xw";
        final String filePath = FileConfig.file_path + fileName;
        File file = new File(filePath);
        if (file != null && file.exists()) {//已经存在
            try {
                FileInputStream fis = new FileInputStream(file.getAbsolutePath());
                bitmap = BitmapFactory.decodeStream(fis);
                Drawable drawable = new BitmapDrawable(bitmap);
                imgBg.setBackground(drawable);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        } else if (ToolsUtils.isConnectInternet(context)) {
            OkHttpUtils.get().url(url).build().execute(new FileCallBack(FileConfig.file_path, fileName) {
                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);
                    ToolsUtils.showLog("文件下载中", id + ":" + progress);
                }

                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                }

                @Override
                public boolean validateReponse(Response response, int id) {
                    return super.validateReponse(response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    ToolsUtils.showLog("文件下载", "失败");
                    ToolsUtils.showMsg(context, "文件下载!");
                    File file = new File(filePath);
                    if (file != null && file.exists()) {//已经存在
                        file.delete();
                    }
                }

                @Override
                public void onResponse(File file, int id) {
                    try {
                        FileInputStream fis = new FileInputStream(file.getAbsolutePath());
                        bitmap = BitmapFactory.decodeStream(fis);
                        Drawable drawable = new BitmapDrawable(bitmap);
                        imgBg.setBackground(drawable);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            ToolsUtils.showMsg(context, R.string.err_network);
        }

    }


    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (mLoadingDialog == null) {
                        mLoadingDialog = new LoadingView(context);
                    }
                    mLoadingDialog.show();
                    break;
                case -1:
                    ToolsUtils.showMsg(DemoCache.getContext(), "图片保存失败，无法完成分享！");
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    break;
                case 1:

                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    String url = background;
                    String filePath = msg.obj.toString();
                    DemoCache.showShare(DemoCache.getContext(), filePath, url, "下文");


                    break;
                case 2:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    cutPm();
                    break;
            }
        }
    };


    //截取屏幕并合成二维码后分享
    private void cutPm() {
        final Bitmap bitmapPM = ToolsUtils.takeScreenShot(getActivity());
        if (bitmapPM == null) {
            ToolsUtils.showMsg(context, "无法获取屏幕信息！");
        } else {
            final String sdPath = ToolsUtils.getSDCardPath();
            if ("".equals(sdPath)) {
                ToolsUtils.showMsg(context, "SD卡不存在，无法保存图片信息！");
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                        int w = bitmapPM.getWidth();
                        int h = bitmapPM.getHeight();
                        int n;
                        if (w > h) {
                            n = h;
                        } else {
                            n = w;
                        }
                        Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_erw_tm);
                        Bitmap resizeBmp = ToolsUtils.ratio(logoBitmap, n / 3, n / 3.0F);
                        Bitmap bitmap2 = ToolsUtils.mergeBitmap_right_down(bitmapPM, resizeBmp);
                        String SavePath = sdPath + "/YG_NEWS/下文";
                        String fileName = System.currentTimeMillis() + ".jpg";
                        boolean isOK = ToolsUtils.saveBitmapToFile(DemoCache.getContext(), bitmap2, SavePath, fileName);
                        if (isOK) {
                            String filePath = SavePath + "/" + fileName;
                            Message message = new Message();
                            message.what = 1;
                            message.obj = filePath;
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(-1);
                        }
                    }
                }).start();
            }
        }
    }


    private void cut(boolean isTm) {
        if (isTm) {
            if (bitmap == null) {
                ToolsUtils.showMsg(context, "无法获取信息,请刷新重试！");
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();
                        int n;
                        if (w > h) {
                            n = h;
                        } else {
                            n = w;
                        }
                        Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_ewm);
                        Bitmap resizeBmp = ToolsUtils.ratio(logoBitmap, n / 3, n / 3.0F);
                        Bitmap bitmap2 = ToolsUtils.mergeBitmap_right_down(bitmap, resizeBmp);
                        String sdPath = ToolsUtils.getSDCardPath();
                        if ("".equals(sdPath)) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mLoadingDialog != null) {
                                        mLoadingDialog.dismiss();
                                    }
                                    ToolsUtils.showMsg(DemoCache.getContext(), "SD卡不存在，无法保存图片信息！");
                                }
                            });
                        } else {
                            String SavePath = sdPath + "/YG_NEWS/下文";
                            String fileName = System.currentTimeMillis() + ".jpg";
                            boolean isOK = ToolsUtils.saveBitmapToFile(DemoCache.getContext(), bitmap2, SavePath, fileName);
                            if (isOK) {
                                String filePath = SavePath + "/" + fileName;
                                Message message = new Message();
                                message.what = 1;
                                message.obj = filePath;
                                handler.sendMessage(message);
                            } else {
                                handler.sendEmptyMessage(-1);
                            }
                        }
                    }
                }).start();
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                    try {
                        Thread.sleep(700);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(2);
                }
            }).start();
        }
    }
}
