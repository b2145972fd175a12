/*
 * Runs the chat screen for one team (group), identified by `sessionId`, with a header, a
 * collapsible announcement banner and night-mode styling. `start()` packs the team id and options
 * into the launch intent, and `fragment()` turns those extras into a `MyMessageFragment` marked as
 * a Team session. On each resume, and on each `GengXinGongGao` event, `requestTeamInfo()` loads
 * the team and `updateTeamInfo()` pushes it into the fragment, header and banner. Whether the
 * current announcement has been read is kept in the "YG_NEWS.XML" preferences, keyed by the
 * announcement text. EventBus events can close the screen (`DelAndQuit`, `JieShanAndQuit`) or
 * switch the theme (`IsNight`).
 */
package com.netease.nim.demo.main.activity.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.ActivityUI.WebNewsActivity;
import com.netease.nim.demo.News.Bean.DelAndQuit;
import com.netease.nim.demo.News.Bean.GengXinGongGao;
import com.netease.nim.demo.News.Bean.JieShanAndQuit;
import com.netease.nim.demo.News.Bean.NewsPopItem;
import com.netease.nim.demo.News.Bean.ReshGroupDetailsEven;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.event.IsNight;
import com.netease.nim.demo.main.activity.GroupDetailsInfoActivity;
import com.netease.nim.demo.main.activity.GroupGongGaoActivty;
import com.netease.nim.demo.main.fragment.team.MyMessageFragment;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Team聊天界面
 */
public class MyTeamMessageActivity extends MyBaseMessageActivity {
    /**
     * Assigned only in `fragment()`; `updateTeamInfo` and `initNight` call it without a null
     * check.
     */
    private MyMessageFragment fragment;
    private Team team;
    private View invalidTeamTipView;
    private TextView invalidTeamTipText;
    /**
     * Read from the "backToClass" extra in `onCreate`; when non-null, `onBackPressed` relaunches
     * that activity.
     */
    private Class<? extends Activity> backToClass;    // 开启聊天的Activity

    private ImageView img_btn_left;
    private RelativeLayout top;
    private TextView txtTitle;
    private TextView txt_menu;
    private TextView zuo_kuohao;
    private TextView you_kuohao;
    private RelativeLayout rl_gonggao;
    private ImageView img_close;
    private TextView txt_context;
    private ImageView gao;
    private SharedPreferences sharedPreferences;
    private TextView gaoTip;
    private ImageView teamDetail;
    /**
     * Starts from the "IS_NIGHT" preference in `onCreate`, then follows `IsNight` events;
     * `initNight` styles the header from it.
     */
    private boolean isNight = false;
    /**
     * Text of the announcement last passed to `setAnnouncement`; the banner toggle writes it as
     * both the preference key and the value to mark it read.
     */
    private String ggStr = "";

    /**
     * The team id travels under the "account" key, and `anchor` is added only when non-null.
     * `FLAG_ACTIVITY_SINGLE_TOP` makes an instance already at the top of the task receive the
     * intent instead of a new one being created.
     */
    public static void start(Context context, String tid, SessionCustomization customization, Class<? extends Activity> backToClass, IMMessage anchor) {
        Intent intent = new Intent();
        intent.putExtra("account", tid);
        intent.putExtra("customization", customization);
        intent.putExtra("backToClass", backToClass);
        if (anchor != null) {
            intent.putExtra("anchor", anchor);
        }
        intent.setClass(context, MyTeamMessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    protected void findViews() {
        invalidTeamTipView = findView(R.id.invalid_team_tip);
        invalidTeamTipText = (TextView) findView(R.id.invalid_team_text);
        img_btn_left = ((ImageView) findView(R.id.img_btn_left));
        top = ((RelativeLayout) findView(R.id.top));
        txtTitle = ((TextView) findView(R.id.txt_title_top));
        txt_menu = ((TextView) findView(R.id.txt_menu));
        zuo_kuohao = ((TextView) findView(R.id.zuo_kuohao));
        you_kuohao = ((TextView) findView(R.id.you_kuohao));
        rl_gonggao = ((RelativeLayout) findView(R.id.rl_gonggao));
        img_close = ((ImageView) findView(R.id.img_close));
        txt_context = ((TextView) findView(R.id.txt_context));
        // Turns web URLs in the banner text into links; `setGG_TextContent` later swaps any
        // `URLSpan`s for `MyURLSpan` so taps stay in the app.
        Linkify.addLinks(txt_context, Linkify.WEB_URLS);

        // Both this banner and the `llsss` view open the full announcement page, passing the team
        // id as "roomId".
        findView(R.id.rl_gonggao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentDetails = new Intent(MyTeamMessageActivity.this, GroupGongGaoActivty.class);
                intentDetails.putExtra("roomId", sessionId);
                startActivity(intentDetails);
            }
        });
        findView(R.id.llsss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentDetails = new Intent(MyTeamMessageActivity.this, GroupGongGaoActivty.class);
                intentDetails.putExtra("roomId", sessionId);
                startActivity(intentDetails);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GengXinGongGao even) {
        if (even != null) {
            requestTeamInfo();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast; the value is null when the launcher passed no "backToClass".
        backToClass = (Class<? extends Activity>) getIntent().getSerializableExtra("backToClass");
        // Paired with `unregister` in `onDestroy`; from here on, the four `@Subscribe` handlers
        // receive events on the main thread.
        EventBus.getDefault().register(this);
        SharedPreferences preferences = getSharedPreferences("YG_NEWS.XML",
                MODE_PRIVATE);
        isNight = preferences.getBoolean("IS_NIGHT", false);
        findViews();
        // Paired with `registerObservers(false)` in `onDestroy`, so the cache observes team
        // changes only while this screen exists.
        TeamDataCache.getInstance().registerObservers(true);
        EventBus.getDefault().post(new ReshGroupDetailsEven());
        teamDetail = (ImageView) findView(R.id.img_btn_right_2);
        teamDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyTeamMessageActivity.this, GroupDetailsInfoActivity.class);
                intent.putExtra("tid",sessionId);
                intent.putExtra("is", true);
                startActivity(intent);
            }
        });
        gao = ((ImageView) findView(R.id.img_btn_right));
        gao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle: a visible banner is hidden, while a hidden one is shown and
                // its announcement recorded as read.
                if (rl_gonggao.getVisibility() == View.VISIBLE) {
                    rl_gonggao.setVisibility(View.GONE);
                } else {
                    if (sharedPreferences == null) {
                        sharedPreferences = getSharedPreferences("YG_NEWS.XML",
                                MODE_PRIVATE);
                    }
                    SharedPreferences.Editor edit1 = sharedPreferences.edit();
                    // For example, announcement "Meeting at 9" is stored as "Meeting at 9" ->
                    // "Meeting at 9". `updateTeamInfo` then finds a non-empty value under that key
                    // and keeps the dot hidden; `commit` writes synchronously.
                    edit1.putString(ggStr, ggStr);
                    edit1.commit();
                    gaoTip.setVisibility(View.GONE);
                    rl_gonggao.setVisibility(View.VISIBLE);
                }
            }
        });
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_gonggao.setVisibility(View.GONE);
            }
        });
        findView(R.id.img_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Assigned after the listeners that use it, which works because clicks and `onResume` only
        // come after `onCreate` returns.
        gaoTip = ((TextView) findView(R.id.txt_yuandian));
    }

    private void saveGroopToDB(String groupName) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        TeamDataCache.getInstance().registerObservers(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DelAndQuit event) {
        if (event != null) {
            ToolsUtils.showLog("收到退出组织回调", "+++++++++++");
            finish();
        } else {
            ToolsUtils.showLog("收到退出组织回调", "null");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JieShanAndQuit event) {
        if (event != null) {
            ToolsUtils.showLog("收到解散组织回调", "+++++++++++");
            finish();
        } else {
            ToolsUtils.showLog("收到解散组织回调", "null");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        requestTeamInfo();
        initNight();
    }

    /**
     * 请求群基本信息
     */
    private void requestTeamInfo() {
        // 请求群基本信息
        Team t = NIMClient.getService(TeamService.class).queryTeamBlock(sessionId);
        if (t != null) {
            // Puts the team into the shared cache before the views are updated from it.
            TeamDataCache.getInstance().addOrUpdateTeam(t);
            updateTeamInfo(t);
            saveGroopToDB(t.getName());
        } else {
            TeamDataCache.getInstance().fetchTeamById(sessionId, new SimpleCallback<Team>() {

                @Override
                public void onResult(boolean success, Team result, int code) {
                    if (success && result != null) {
                        updateTeamInfo(result);
                        saveGroopToDB(result.getName());
                    } else {
                        onRequestTeamInfoFailed();
                    }
                }
            });
        }
    }

    /**
     * 请求群基本信息失败
     */
    private void onRequestTeamInfoFailed() {
        // Shows a toast, then closes the screen, so a chat never stays open without team data.
        Toast.makeText(this, "获取群组信息失败!", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * 更新群信息
     *
     * @param team 群
     */
    private void updateTeamInfo(final Team team) {
        if (team != null) {
            this.team = team;
            // The fragment gets the team before any header text is set.
            fragment.setTeam(team);
            TextView txt_title_top = (TextView) findView(R.id.txt_title_top);
            TextView txt_menu = (TextView) findView(R.id.txt_menu);
            if (this.team == null) {
                txt_title_top.setText(sessionId);
            } else {
                txt_title_top.setText(team.getName());
                String teamCard = team.getMemberCount() + "";
                // Member count as plain text, e.g. 12 becomes "12".
                txt_menu.setText(teamCard);
            }
            // The tip wording depends on whether the team type is `Normal`; the tip is shown only
            // while `isMyTeam()` is false.
            this.invalidTeamTipText.setText(team.getType() == TeamTypeEnum.Normal ? R.string.normal_team_invalid_tip : R.string.team_invalid_tip);
            this.invalidTeamTipView.setVisibility(team.isMyTeam() ? View.GONE : View.VISIBLE);
            if (sharedPreferences == null) {
                sharedPreferences = getSharedPreferences("YG_NEWS.XML",
                        MODE_PRIVATE);
            }
            // A non-empty value stored under the announcement text means it was already opened, so
            // the unread dot starts hidden; otherwise it starts visible.
            String ggHis = sharedPreferences.getString(team.getAnnouncement(), "");
            int visble = View.VISIBLE;
            if (ggHis != null && !ggHis.equals("")) {
                visble = View.GONE;
            }
            setAnnouncement(team.getAnnouncement(), visble);
        }
    }

    @Override
    protected TFragment fragment() {
        // Reuses the launch extras ("account", "customization", "anchor", ...) as the fragment
        // arguments, adding `SessionTypeEnum.Team` under "type".
        Bundle arguments = getIntent().getExtras();
        arguments.putSerializable("type", SessionTypeEnum.Team);
        fragment = new MyMessageFragment();
        fragment.setArguments(arguments);
        fragment.setContainerId(R.id.message_fragment_container);
        return fragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_team;
    }

    @Override
    public void onBackPressed() {
        // `super.onBackPressed()` runs first. With a `backToClass`, that activity is brought
        // forward with `CLEAR_TOP|SINGLE_TOP`, clearing activities above it in the task.
        super.onBackPressed();
        if (backToClass != null) {
            Intent intent = new Intent();
            intent.setClass(this, backToClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    private void setAnnouncement(String announcement, int visble) {
        // `ggStr` is updated even for an empty announcement. A null or empty announcement clears
        // the text and hides the dot whatever `visble` says.
        ggStr = announcement;
        if (announcement != null && !announcement.equals("")) {
            setGG_TextContent(announcement);
            gaoTip.setVisibility(visble);
        } else {
            setGG_TextContent("");
            gaoTip.setVisibility(View.GONE);
        }
    }

    private void setGG_TextContent(String gg_conteent) {
        // Only runs when the displayed text is `Spannable`. All spans are then cleared, and each
        // `URLSpan` is rebuilt as a `MyURLSpan` over the same start and end.
        txt_context.setText(StringUtils.removeAnyTypeStr(gg_conteent));
        CharSequence text = txt_context.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) text;
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();// should clear old spans
            for (URLSpan urlSpan : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(urlSpan.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(urlSpan),
                        sp.getSpanEnd(urlSpan),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            txt_context.setText(style);
        }
    }

    /**
     * Link taps open `WebNewsActivity` with a `NewsPopItem` carrying the URL under "obj" and type
     * 1, instead of the default URL handling.
     */
    private class MyURLSpan extends ClickableSpan {
        private String url;

        public MyURLSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            NewsPopItem value = new NewsPopItem();
            value.url = url;
            Intent in = new Intent(MyTeamMessageActivity.this, WebNewsActivity.class);
            in.putExtra("obj", value);
            in.putExtra("type", 1);
            startActivity(in);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IsNight even) {
        isNight = even.isNight();
        initNight();
    }

    private void initNight() {

        if (isNight) {
            top.setBackgroundColor(ContextCompat.getColor(MyTeamMessageActivity.this,R.color.color_select_zt));
            img_btn_left.setImageResource(R.drawable.icon_back);
            txtTitle.setTextColor(ContextCompat.getColor(MyTeamMessageActivity.this,R.color.white));
            zuo_kuohao.setTextColor(ContextCompat.getColor(MyTeamMessageActivity.this,R.color.white));
            you_kuohao.setTextColor(ContextCompat.getColor(MyTeamMessageActivity.this,R.color.white));
            txt_menu.setTextColor(ContextCompat.getColor(MyTeamMessageActivity.this,R.color.white));
            fragment.setBg(0);
            gao.setImageResource(R.drawable.nmb_night);
            teamDetail.setImageResource(R.drawable.menu_guanli_night);
        } else {
            top.setBackgroundColor(ContextCompat.getColor(MyTeamMessageActivity.this,R.color.my_color));
            img_btn_left.setImageResource(R.drawable.actionbar_dark_back_icon);
            txtTitle.setTextColor(ContextCompat.getColor(MyTeamMessageActivity.this,R.color.color_select_zt));
            zuo_kuohao.setTextColor(ContextCompat.getColor(MyTeamMessageActivity.this,R.color.color_select_zt));
            you_kuohao.setTextColor(ContextCompat.getColor(MyTeamMessageActivity.this,R.color.color_select_zt));
            txt_menu.setTextColor(ContextCompat.getColor(MyTeamMessageActivity.this,R.color.color_select_zt));
            fragment.setBg(1);
            gao.setImageResource(R.drawable.nmb);
            teamDetail.setImageResource(R.drawable.menu_guanli);
        }
    }
}
