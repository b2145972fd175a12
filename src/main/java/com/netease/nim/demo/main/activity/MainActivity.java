/*
 * Main screen: a DrawerLayout whose ListView menu chooses which Fragment fills main_content.
 * addPages fills two parallel lists, so a menu position is also a page index, and showPage
 * replaces the content only when that index changes. onCreate saves the push payload, clears the
 * first-use flag, shows page 0, registers with EventBus, asks the calendar page to initialise, and
 * starts a background version check. That check posts an UpdateEvent when a newer, not-ignored
 * version exists, and a SWEvent switches the screen to the calendar page.
 */
package com.netease.nim.demo.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.ActivityUI.Menu.FriendListFragment;
import com.netease.nim.demo.News.ActivityUI.Menu.GroupSquareFragment;
import com.netease.nim.demo.News.ActivityUI.Menu.NewsFragment;
import com.netease.nim.demo.News.ActivityUI.Menu.NewsRelationFragment;
import com.netease.nim.demo.News.ActivityUI.Menu.SettingFragment;
import com.netease.nim.demo.News.ActivityUI.Menu.MineInfoFragment;
import com.netease.nim.demo.main.fragment.MessagesFragment;
import com.netease.nim.demo.main.fragment.NavigatorFragment;
import com.netease.nim.demo.News.ActivityUI.Menu.NewsCheckFragment;
import com.netease.nim.demo.News.ActivityUI.Menu.SW_Fragment;
import com.netease.nim.demo.News.ActivityUI.Menu.SW_NewFragment;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Bean.SWEvent;
import com.netease.nim.demo.News.Bean.UpdateEvent;
import com.netease.nim.demo.News.Config.UrlConfig;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.utils.AppSharePreferenceMgr;
import com.netease.nim.uikit.common.activity.UI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：左侧抽屉菜单切换各个页面
 */
public class MainActivity extends UI {

    /**
     * Static handle to the live activity. onDestroy clears it only if it still points at this
     * instance, so destroying an older instance does not clear a newer one.
     */
    public static MainActivity mainActivity;

    public DrawerLayout drawer;

    /** 推送内容（EXTRA_JPUSH） */
    public String json;

    /**
     * Parallel lists: titles[i] is the menu label for pages[i], and addPage keeps them in step.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<Fragment> pages = new ArrayList<>();
    /**
     * Starts at -1 so the first showPage(0) is not skipped as already shown.
     */
    private int current = -1;
    /**
     * Kept so onCreate can call getInitInfo on it and onMessageEvent can find its page index.
     */
    private SW_NewFragment swNewFragment;

    public static void start(Context context, Intent extras) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        // An existing MainActivity is brought to the front with the activities above it closed,
        // instead of a second one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        setContentView(R.layout.activity_main);
        drawer = findView(R.id.drawer_layout);
        json = getIntent().getStringExtra("EXTRA_JPUSH");
        // Records that the app has been opened, in the same YG_NEWS.XML file that checkUpdate
        // reads.
        getSharedPreferences("YG_NEWS.XML", MODE_PRIVATE).edit().putBoolean("IS_FIRST_USER", false).apply();
        // Must run before the menu adapter is built and before swNewFragment is used below,
        // because addPages creates both the titles and that fragment.
        addPages();
        ListView menu = findView(R.id.list_menu);
        menu.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        menu.setOnItemClickListener((parent, view, position, id) -> {
            showPage(position);
            drawer.closeDrawer(Gravity.LEFT);
        });
        if (!pages.isEmpty()) {
            showPage(0);
        }
        // Registration happens before getInitInfo, so a SWEvent posted during that call can reach
        // onMessageEvent.
        EventBus.getDefault().register(this);
        swNewFragment.getInitInfo(this);
        checkUpdate();
    }

    /** 静默检查新版本（同设置页的检查更新）：有未忽略的新版本则显示红点 */
    private void checkUpdate() {
        // The body is an HttpTo wrapping a BaseTo with the saved UID and the token after
        // removeAnyTypeStr, sent as JSON.
        SharedPreferences prefs = getSharedPreferences("YG_NEWS.XML", MODE_PRIVATE);
        RequestParams params = new RequestParams(UrlConfig.check_app);
        BaseTo base = new BaseTo(this);
        base.uid = prefs.getString("UID", "");
        base.token = StringUtils.removeAnyTypeStr(prefs.getString("token", ""));
        HttpTo to = new HttpTo();
        to.base = base;
        params.setBodyContent(JSONObject.toJSONString(to));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject reply = JSONObject.parseObject(result);
                // Only a reply whose base code is "000" is acted on; other codes and request
                // errors are ignored silently.
                if ("000".equals(reply.getJSONObject("base").getString("code"))) {
                    int version = reply.getJSONObject("params").getIntValue("version2");
                    // Flags an update only when version2 is above the installed versionCode and
                    // differs from the value saved under viersion_ignore, which is -1 when none is
                    // saved. For example, installed 12 and server 13 with 13 ignored gives
                    // nothing, while with -1 saved it flags.
                    if (version > ToolsUtils.getVersion(MainActivity.this).versionCode && version != prefs.getInt("viersion_ignore", -1)) {
                        // Persists HAS_UPDATE and posts UpdateEvent(true) for any subscribers that
                        // show the update mark.
                        AppSharePreferenceMgr.put(MainActivity.this, "HAS_UPDATE", true);
                        EventBus.getDefault().post(new UpdateEvent(true));
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /** 抽屉菜单中的页面 */
    private void addPages() {
        addPage("新闻", new NewsFragment());
        swNewFragment = new SW_NewFragment();
        addPage("日历", swNewFragment);
        addPage("上文", new SW_Fragment());
        addPage("消息审批", new NewsCheckFragment());
        addPage("个人信息", new MineInfoFragment());
        addPage("设置", new SettingFragment());
        addPage("消息", new MessagesFragment());
        addPage("好友", new FriendListFragment());
        addPage("群广场", new GroupSquareFragment());
        addPage("新闻圈", new NewsRelationFragment());
        // The two navigator pages differ only in the fragmentTab argument, 1 or 2.
        addPage("群排行", navigator(1));
        addPage("群列表", navigator(2));
    }

    private static Fragment navigator(int tab) {
        Bundle args = new Bundle();
        args.putInt("fragmentTab", tab);
        Fragment page = new NavigatorFragment();
        page.setArguments(args);
        return page;
    }

    private void addPage(String title, Fragment page) {
        titles.add(title);
        pages.add(page);
    }

    /** 显示第 index 个页面 */
    public void showPage(int index) {
        // The same index does nothing, so picking the page already shown does not rebuild it.
        if (index == current) {
            return;
        }
        // commitAllowingStateLoss lets the switch happen even after state has been saved, for
        // example from an event, at the cost of the change being lost if state is later restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, pages.get(index)).commitAllowingStateLoss();
        current = index;
    }

    /** 日历已开启（getInitInfo 的 setup）：显示日历页 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SWEvent event) {
        // indexOf returns the calendar page's position, which exists because addPages always adds
        // swNewFragment.
        showPage(pages.indexOf(swNewFragment));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
        if (mainActivity == this) {
            mainActivity = null;
        }
    }
}
