/*
 * Lets a user compose and publish a team vote: a title, one to ten option rows and an end time,
 * sent as one JSON POST when the top-bar text is tapped. The counter menuNum ties the screen
 * together. The add handler reads it to choose which row to reveal next, each row's delete icon
 * lowers it by one, and getData reads it to decide how many options to check and send. Each add
 * leaves only the newest row's delete icon visible, so rows are removed from the end. On a
 * response code of "000", the new voteId goes back to the caller through setResult and the screen
 * closes; dialogMiss cancels a request still in flight.
 */
package com.netease.nim.demo.main.activity.team;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Base.BaseActivity;
import com.netease.nim.demo.News.Bean.BaseTo;
import com.netease.nim.demo.News.Bean.HttpTo;
import com.netease.nim.demo.News.Utils.DateTimeUtil;
import com.netease.nim.demo.News.Utils.StringUtils;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.News.View.LoadingView;
import com.netease.nim.demo.News.View.SelectTimePoupview;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *
 * 发布投票
 */
public class MyTeamSendVoteActivity extends BaseActivity implements LoadingView.CallbackInterface {
    @ViewInject(R.id.ed_content_add)
    private TextView txtAdd;
    @ViewInject(R.id.ed_content_adds)
    private TextView txtZD;
    @ViewInject(R.id.sd)
    private TextView txtEnd;
    /**
     * Ten option inputs, filled in order. getData reads only the first menuNum of them. A row's
     * delete handler clears its text, so a row that is hidden and later revealed again starts
     * empty.
     */
    @ViewInject(R.id.ed_content_1)
    private EditText edContent1;
    @ViewInject(R.id.ed_content_2)
    private EditText edContent2;
    @ViewInject(R.id.ed_content_3)
    private EditText edContent3;
    @ViewInject(R.id.ed_content_4)
    private EditText edContent4;
    @ViewInject(R.id.ed_content_5)
    private EditText edContent5;
    @ViewInject(R.id.ed_content_6)
    private EditText edContent6;
    @ViewInject(R.id.ed_content_7)
    private EditText edContent7;
    @ViewInject(R.id.ed_content_8)
    private EditText edContent8;
    @ViewInject(R.id.ed_content_9)
    private EditText edContent9;
    @ViewInject(R.id.ed_content_10)
    private EditText edContent10;
    @ViewInject(R.id.txt_zhuti)
    private EditText edZhuTi;
    /**
     * Delete icons, one per option row. The add handler shows only the newest row's icon and hides
     * the earlier ones. imgMenu1 is set invisible and gets no click listener, so the first row has
     * no delete action.
     */
    @ViewInject(R.id.img_1)
    private ImageView imgMenu1;
    @ViewInject(R.id.img_2)
    private ImageView imgMenu2;
    @ViewInject(R.id.img_3)
    private ImageView imgMenu3;
    @ViewInject(R.id.img_4)
    private ImageView imgMenu4;
    @ViewInject(R.id.img_5)
    private ImageView imgMenu5;
    @ViewInject(R.id.img_6)
    private ImageView imgMenu6;
    @ViewInject(R.id.img_7)
    private ImageView imgMenu7;
    @ViewInject(R.id.img_8)
    private ImageView imgMenu8;
    @ViewInject(R.id.img_9)
    private ImageView imgMenu9;
    @ViewInject(R.id.img_10)
    private ImageView imgMenu10;
    /**
     * Containers for the option rows. Visibility is switched on these, and GONE takes a row out of
     * the layout entirely instead of leaving a blank gap.
     */
    @ViewInject(R.id.rl_menu_1)
    private RelativeLayout rlMenu1;
    @ViewInject(R.id.rl_menu_2)
    private RelativeLayout rlMenu2;
    @ViewInject(R.id.rl_menu_3)
    private RelativeLayout rlMenu3;
    @ViewInject(R.id.rl_menu_4)
    private RelativeLayout rlMenu4;
    @ViewInject(R.id.rl_menu_5)
    private RelativeLayout rlMenu5;
    @ViewInject(R.id.rl_menu_6)
    private RelativeLayout rlMenu6;
    @ViewInject(R.id.rl_menu_7)
    private RelativeLayout rlMenu7;
    @ViewInject(R.id.rl_menu_8)
    private RelativeLayout rlMenu8;
    @ViewInject(R.id.rl_menu_9)
    private RelativeLayout rlMenu9;
    @ViewInject(R.id.rl_menu_10)
    private RelativeLayout rlMenu10;
    /**
     * Top-bar text that acts as the publish button; its click runs getData.
     */
    @ViewInject(R.id.txt_menu)
    private TextView txtRight;
    /**
     * Shows the end time as text in the PATTERN_DATETIME_FULL form. getData reads the end time
     * only from this view's text and parses it back with the same pattern.
     */
    @ViewInject(R.id.txt_end_time)
    private TextView txtEndTime;


    /**
     * Looked up in init. Used to force the keyboard up on a newly revealed option and to hide it
     * after a row is deleted.
     */
    private InputMethodManager imm;
    /**
     * Number of option rows in use. It starts at 2 to match the two rows initView leaves visible.
     * The add handler raises it by one up to 10, each delete icon lowers it by one, and getData
     * checks and sends exactly options 1 to menuNum.
     */
    private int menuNum = 2;
    private Intent intent;
    /**
     * Group id from the launching Intent's "teamId" extra, sent as groupId. getStringExtra gives
     * null when the extra is absent.
     */
    private String teamId;
    private Context context;
    /**
     * Handle of the last publish request, replaced on each submit, so that dialogMiss can cancel
     * it. It stays null until the first request is sent.
     */
    private Callback.Cancelable cancelable;
    /**
     * Minute-precision format shared by three steps: the initial end-time text, the current time
     * taken in getData, and the parsing of both. Because of this, the end-time comparison works in
     * whole minutes.
     */
    private static final String PATTERN_DATETIME_FULL = "yyyy-MM-dd HH:mm";
    /**
     * Runs the setup hooks in a fixed order: init sets context, teamId and imm before initView
     * installs the listeners that use them; initData comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initView();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.toupiao;
    }

    /**
     * Stores the activity as context, reads teamId from the launching Intent, and fetches the
     * input method service used when rows are added or removed.
     */
    @Override
    protected void init() {
        super.init();
        context=this;
        intent=getIntent();
        teamId=intent.getStringExtra("teamId");
        imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    @Override
    protected void initView() {
        super.initView();
        txtTitle.setText("发布投票");
        // The end time starts at the minute the screen opened. getData compares it with the
        // current minute, so submitting without picking a later time gives a difference of zero or
        // less and is refused.
        txtEndTime.setText( DateTimeUtil.getCurrentDateTime(PATTERN_DATETIME_FULL));
        txtTitle.setGravity(Gravity.CENTER);
        // The shared typeface is applied to each text view one by one; a view not listed here
        // keeps its default font.
        txtTitle.setTypeface(DemoCache.typeface);
        edContent1.setTypeface(DemoCache.typeface);
        txtAdd.setTypeface(DemoCache.typeface);
        txtZD.setTypeface(DemoCache.typeface);
        txtEnd.setTypeface(DemoCache.typeface);
        txtEndTime.setTypeface(DemoCache.typeface);
        edZhuTi.setTypeface(DemoCache.typeface);
        txtRight.setTypeface(DemoCache.typeface);
        // The back icon finishes without calling setResult, so the caller gets RESULT_CANCELED and
        // no voteId.
        ivLeft.setImageResource(R.drawable.actionbar_dark_back_icon);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right icon is hidden, leaving txtRight as the only action in the top bar.
        ivRight.setVisibility(View.GONE);
        txtRight.setText("发布");

        //默认添加第一二个选项
        imgMenu1.setVisibility(View.INVISIBLE);
        //设置按钮文字居中
        txtRight.setGravity(Gravity.CENTER);
        //去除按钮的点击效果
        txtRight.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Rows 3 to 10 start hidden, matching the initial menuNum of 2. Only rows 1 and 2 show
        // until the add button is used.
        rlMenu3.setVisibility(View.GONE);
        rlMenu4.setVisibility(View.GONE);
        rlMenu5.setVisibility(View.GONE);
        rlMenu6.setVisibility(View.GONE);
        rlMenu7.setVisibility(View.GONE);
        rlMenu8.setVisibility(View.GONE);
        rlMenu9.setVisibility(View.GONE);
        rlMenu10.setVisibility(View.GONE);
        imgMenu1.setVisibility(View.INVISIBLE);
        edContent1.setTypeface(DemoCache.typeface);
        edContent2.setTypeface(DemoCache.typeface);
        edContent3.setTypeface(DemoCache.typeface);
        edContent4.setTypeface(DemoCache.typeface);
        edContent5.setTypeface(DemoCache.typeface);
        edContent6.setTypeface(DemoCache.typeface);
        edContent7.setTypeface(DemoCache.typeface);
        edContent8.setTypeface(DemoCache.typeface);
        edContent9.setTypeface(DemoCache.typeface);
        edContent10.setTypeface(DemoCache.typeface);
        // Reveals the next option row, chosen by menuNum. Each case resets the whole visibility
        // state: rows 2 to menuNum+1 visible, the rest gone, and only the new row's delete icon
        // shown. It then focuses the new input, forces the keyboard up and raises menuNum by one.
        // Example: at the initial count of 2, a tap shows row 3, moves focus to edContent3, hides
        // icons 1 and 2, shows imgMenu3 and leaves menuNum at 3.
        findViewById(R.id.rl_menu_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any count outside 1 to 10 matches no case, so the tap changes nothing.
                switch (menuNum){
                    // A count of 1 follows a tap on row 2's delete icon. This case brings row 2
                    // back and gives it the delete icon again.
                    case 1:
                        rlMenu2.setVisibility(View.VISIBLE);
                        edContent2.requestFocus();
                        imm.showSoftInput(edContent2, InputMethodManager.SHOW_FORCED);
                        rlMenu3.setVisibility(View.GONE);
                        rlMenu4.setVisibility(View.GONE);
                        rlMenu5.setVisibility(View.GONE);
                        rlMenu6.setVisibility(View.GONE);
                        rlMenu7.setVisibility(View.GONE);
                        rlMenu8.setVisibility(View.GONE);
                        rlMenu9.setVisibility(View.GONE);
                        rlMenu10.setVisibility(View.GONE);
                        imgMenu1.setVisibility(View.INVISIBLE);
                        imgMenu2.setVisibility(View.VISIBLE);
                        // The count goes up only after the layout matches the new number of rows,
                        // so the next tap selects the following case.
                        menuNum++;
                        break;
                    case 2:
                        rlMenu2.setVisibility(View.VISIBLE);
                        rlMenu3.setVisibility(View.VISIBLE);
                        edContent3.requestFocus();
                        imm.showSoftInput(edContent3, InputMethodManager.SHOW_FORCED);
                        rlMenu4.setVisibility(View.GONE);
                        rlMenu5.setVisibility(View.GONE);
                        rlMenu6.setVisibility(View.GONE);
                        rlMenu7.setVisibility(View.GONE);
                        rlMenu8.setVisibility(View.GONE);
                        rlMenu9.setVisibility(View.GONE);
                        rlMenu10.setVisibility(View.GONE);
                        imgMenu1.setVisibility(View.INVISIBLE);
                        imgMenu2.setVisibility(View.INVISIBLE);
                        imgMenu3.setVisibility(View.VISIBLE);
                        menuNum++;
                        break;

                    // Same pattern one row further on. Example: at 3, row 4 appears with its icon,
                    // icons 1 to 3 are hidden and the count becomes 4.
                    case 3:
                        rlMenu2.setVisibility(View.VISIBLE);
                        rlMenu3.setVisibility(View.VISIBLE);
                        rlMenu4.setVisibility(View.VISIBLE);
                        edContent4.requestFocus();
                        imm.showSoftInput(edContent4, InputMethodManager.SHOW_FORCED);
                        rlMenu5.setVisibility(View.GONE);
                        rlMenu6.setVisibility(View.GONE);
                        rlMenu7.setVisibility(View.GONE);
                        rlMenu8.setVisibility(View.GONE);
                        rlMenu9.setVisibility(View.GONE);
                        rlMenu10.setVisibility(View.GONE);
                        imgMenu1.setVisibility(View.INVISIBLE);
                        imgMenu2.setVisibility(View.INVISIBLE);
                        imgMenu3.setVisibility(View.INVISIBLE);
                        imgMenu4.setVisibility(View.VISIBLE);
                        menuNum++;
                        break;
                    case 4:
                        rlMenu2.setVisibility(View.VISIBLE);
                        rlMenu3.setVisibility(View.VISIBLE);
                        rlMenu4.setVisibility(View.VISIBLE);
                        rlMenu5.setVisibility(View.VISIBLE);
                        edContent5.requestFocus();
                        imm.showSoftInput(edContent5, InputMethodManager.SHOW_FORCED);
                        rlMenu6.setVisibility(View.GONE);
                        rlMenu7.setVisibility(View.GONE);
                        rlMenu8.setVisibility(View.GONE);
                        rlMenu9.setVisibility(View.GONE);
                        rlMenu10.setVisibility(View.GONE);
                        imgMenu1.setVisibility(View.INVISIBLE);
                        imgMenu2.setVisibility(View.INVISIBLE);
                        imgMenu3.setVisibility(View.INVISIBLE);
                        imgMenu4.setVisibility(View.INVISIBLE);
                        imgMenu5.setVisibility(View.VISIBLE);
                        menuNum++;
                        break;
                    case 5:
                        rlMenu2.setVisibility(View.VISIBLE);
                        rlMenu3.setVisibility(View.VISIBLE);
                        rlMenu4.setVisibility(View.VISIBLE);
                        rlMenu5.setVisibility(View.VISIBLE);
                        rlMenu6.setVisibility(View.VISIBLE);
                        edContent6.requestFocus();
                        imm.showSoftInput(edContent6, InputMethodManager.SHOW_FORCED);
                        rlMenu7.setVisibility(View.GONE);
                        rlMenu8.setVisibility(View.GONE);
                        rlMenu9.setVisibility(View.GONE);
                        rlMenu10.setVisibility(View.GONE);
                        imgMenu1.setVisibility(View.INVISIBLE);
                        imgMenu2.setVisibility(View.INVISIBLE);
                        imgMenu3.setVisibility(View.INVISIBLE);
                        imgMenu4.setVisibility(View.INVISIBLE);
                        imgMenu5.setVisibility(View.INVISIBLE);
                        imgMenu6.setVisibility(View.VISIBLE);
                        menuNum++;
                        break;
                    case 6:
                        rlMenu2.setVisibility(View.VISIBLE);
                        rlMenu3.setVisibility(View.VISIBLE);
                        rlMenu4.setVisibility(View.VISIBLE);
                        rlMenu5.setVisibility(View.VISIBLE);
                        rlMenu6.setVisibility(View.VISIBLE);
                        rlMenu7.setVisibility(View.VISIBLE);
                        edContent7.requestFocus();
                        imm.showSoftInput(edContent7, InputMethodManager.SHOW_FORCED);
                        rlMenu8.setVisibility(View.GONE);
                        rlMenu9.setVisibility(View.GONE);
                        rlMenu10.setVisibility(View.GONE);
                        imgMenu1.setVisibility(View.INVISIBLE);
                        imgMenu2.setVisibility(View.INVISIBLE);
                        imgMenu3.setVisibility(View.INVISIBLE);
                        imgMenu4.setVisibility(View.INVISIBLE);
                        imgMenu5.setVisibility(View.INVISIBLE);
                        imgMenu6.setVisibility(View.INVISIBLE);
                        imgMenu7.setVisibility(View.VISIBLE);
                        menuNum++;
                        break;
                    case 7:
                        rlMenu2.setVisibility(View.VISIBLE);
                        rlMenu3.setVisibility(View.VISIBLE);
                        rlMenu4.setVisibility(View.VISIBLE);
                        rlMenu5.setVisibility(View.VISIBLE);
                        rlMenu6.setVisibility(View.VISIBLE);
                        rlMenu7.setVisibility(View.VISIBLE);
                        rlMenu8.setVisibility(View.VISIBLE);
                        edContent8.requestFocus();
                        imm.showSoftInput(edContent8, InputMethodManager.SHOW_FORCED);
                        rlMenu9.setVisibility(View.GONE);
                        rlMenu10.setVisibility(View.GONE);
                        imgMenu1.setVisibility(View.INVISIBLE);
                        imgMenu2.setVisibility(View.INVISIBLE);
                        imgMenu3.setVisibility(View.INVISIBLE);
                        imgMenu4.setVisibility(View.INVISIBLE);
                        imgMenu5.setVisibility(View.INVISIBLE);
                        imgMenu6.setVisibility(View.INVISIBLE);
                        imgMenu7.setVisibility(View.INVISIBLE);
                        imgMenu8.setVisibility(View.VISIBLE);
                        menuNum++;
                        break;
                    case 8:
                        rlMenu2.setVisibility(View.VISIBLE);
                        rlMenu3.setVisibility(View.VISIBLE);
                        rlMenu4.setVisibility(View.VISIBLE);
                        rlMenu5.setVisibility(View.VISIBLE);
                        rlMenu6.setVisibility(View.VISIBLE);
                        rlMenu7.setVisibility(View.VISIBLE);
                        rlMenu8.setVisibility(View.VISIBLE);
                        rlMenu9.setVisibility(View.VISIBLE);
                        edContent9.requestFocus();
                        imm.showSoftInput(edContent9, InputMethodManager.SHOW_FORCED);
                        rlMenu10.setVisibility(View.GONE);
                        imgMenu1.setVisibility(View.INVISIBLE);
                        imgMenu2.setVisibility(View.INVISIBLE);
                        imgMenu3.setVisibility(View.INVISIBLE);
                        imgMenu4.setVisibility(View.INVISIBLE);
                        imgMenu5.setVisibility(View.INVISIBLE);
                        imgMenu6.setVisibility(View.INVISIBLE);
                        imgMenu7.setVisibility(View.INVISIBLE);
                        imgMenu8.setVisibility(View.INVISIBLE);
                        imgMenu9.setVisibility(View.VISIBLE);
                        menuNum++;
                        break;
                    // The last case that adds a row. Row 10 appears, its icon becomes the only
                    // visible one and the count reaches 10.
                    case 9:
                        rlMenu2.setVisibility(View.VISIBLE);
                        rlMenu3.setVisibility(View.VISIBLE);
                        rlMenu4.setVisibility(View.VISIBLE);
                        rlMenu5.setVisibility(View.VISIBLE);
                        rlMenu6.setVisibility(View.VISIBLE);
                        rlMenu7.setVisibility(View.VISIBLE);
                        rlMenu8.setVisibility(View.VISIBLE);
                        rlMenu9.setVisibility(View.VISIBLE);
                        rlMenu10.setVisibility(View.VISIBLE);
                        edContent10.requestFocus();
                        imm.showSoftInput(edContent10, InputMethodManager.SHOW_FORCED);
                        imgMenu1.setVisibility(View.INVISIBLE);
                        imgMenu2.setVisibility(View.INVISIBLE);
                        imgMenu3.setVisibility(View.INVISIBLE);
                        imgMenu4.setVisibility(View.INVISIBLE);
                        imgMenu5.setVisibility(View.INVISIBLE);
                        imgMenu6.setVisibility(View.INVISIBLE);
                        imgMenu7.setVisibility(View.INVISIBLE);
                        imgMenu8.setVisibility(View.INVISIBLE);
                        imgMenu9.setVisibility(View.INVISIBLE);
                        imgMenu10.setVisibility(View.VISIBLE);
                        menuNum++;
                        break;

                    // At ten rows nothing more is revealed and the count stays at 10; only a
                    // message is shown.
                    case 10:
                        ToolsUtils.showMsg(DemoCache.getContext(),"对不起，最多只能添加10项！");
                        break;
                }


            }
        });
        // Removes row 2: lowers the count, hides the row, clears its text and hides the keyboard.
        // Unlike the other delete handlers it makes no earlier icon visible, because imgMenu1
        // stays invisible; row 1 then has no delete action.
        imgMenu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each delete handler lowers the count by exactly one instead of recounting the
                // visible rows. This relies on the add handler having left only the newest row's
                // icon visible.
                menuNum--;
                rlMenu2.setVisibility(View.GONE);
                edContent2.setText("");
                imm.hideSoftInputFromWindow(imgMenu2.getWindowToken(), 0);
            }
        });
        // Removing row 3 gives the delete icon back to row 2, so the user can keep shrinking the
        // list from the end. Example: at a count of 3, a tap leaves the count at 2, row 3 hidden
        // and emptied, and imgMenu2 visible again.
        imgMenu3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuNum--;
                rlMenu3.setVisibility(View.GONE);
                imgMenu2.setVisibility(View.VISIBLE);
                edContent3.setText("");
                imm.hideSoftInputFromWindow(imgMenu3.getWindowToken(), 0);
            }
        });
        // Same steps for row 4: the count drops by one, the row is hidden and cleared, and row 3's
        // icon returns.
        imgMenu4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuNum--;
                rlMenu4.setVisibility(View.GONE);
                edContent4.setText("");
                imgMenu3.setVisibility(View.VISIBLE);
                imm.hideSoftInputFromWindow(imgMenu4.getWindowToken(), 0);
            }
        });
        // Row 5's delete. The order of clearing and hiding differs from its neighbours, but the
        // resulting state is the same.
        imgMenu5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuNum--;
                edContent5.setText("");
                rlMenu5.setVisibility(View.GONE);
                imgMenu4.setVisibility(View.VISIBLE);
                imm.hideSoftInputFromWindow(imgMenu5.getWindowToken(), 0);
            }
        });
        imgMenu6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuNum--;
                rlMenu6.setVisibility(View.GONE);
                edContent6.setText("");
                imgMenu5.setVisibility(View.VISIBLE);
                imm.hideSoftInputFromWindow(imgMenu6.getWindowToken(), 0);
            }
        });
        imgMenu7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuNum--;
                rlMenu7.setVisibility(View.GONE);
                edContent7.setText("");
                imgMenu6.setVisibility(View.VISIBLE);
                imm.hideSoftInputFromWindow(imgMenu7.getWindowToken(), 0);
            }
        });
        // Row 8's delete. The count drops from 8 to 7 and imgMenu7 becomes the visible delete
        // icon.
        imgMenu8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuNum--;
                rlMenu8.setVisibility(View.GONE);
                edContent8.setText("");
                imgMenu7.setVisibility(View.VISIBLE);
                imm.hideSoftInputFromWindow(imgMenu8.getWindowToken(), 0);
            }
        });
        imgMenu9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuNum--;
                rlMenu9.setVisibility(View.GONE);
                edContent9.setText("");
                imgMenu8.setVisibility(View.VISIBLE);
                imm.hideSoftInputFromWindow(imgMenu9.getWindowToken(), 0);
            }
        });
        // Row 10's delete takes the count from 10 back to 9. After that, the add button's case 9
        // can reveal row 10 again, empty.
        imgMenu10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuNum--;
                rlMenu10.setVisibility(View.GONE);
                edContent10.setText("");
                imgMenu9.setVisibility(View.VISIBLE);
                imm.hideSoftInputFromWindow(imgMenu10.getWindowToken(), 0);
            }
        });
        // Opens the time picker popup, which is given txtEndTime. No result comes back through
        // this listener; getData later reads the end time from that view's text.
        findViewById(R.id.rl_end_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SelectTimePoupview(context, txtEndTime).initView(txtEndTime);

            }
        });
        // Publishing starts here. All checks and the request happen in getData, so a tap on an
        // incomplete form only shows a message.
        txtRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        super.initData();

    }

    /**
     * 获取数据
     */
    @Override
    protected void getData() {
        // Checks the form and, if every check passes, posts the vote. Checks run in a fixed order,
        // and each failure shows one message and stops: option count, title, options 1 to menuNum
        // in ascending order, end time present, end time later than now, network available. Only
        // after all of them is the loading dialog shown and the request sent.
        super.getData();
        // Collects the request params. The opt1 to optN keys go in first, then groupId, title and
        // endTime just before sending. Keys above the current count are never added, whatever
        // their rows contain.
        Map<String, Object> map = new HashMap<String, Object>();
        // Guard for a count of zero or below, in which case no option would be sent.
        if (menuNum<=0){
            ToolsUtils.showMsg(DemoCache.getContext(),"至少选择一个选项！");
        }else {
            // The title is trimmed and passed through StringUtils.removeAnyTypeStr. An empty
            // result is refused before any option is examined.
            String voteTitle = StringUtils.removeAnyTypeStr(edZhuTi.getText().toString().trim());
            if ("".equals(voteTitle)){
                ToolsUtils.showMsg(DemoCache.getContext(),"请输入投票主题！");
            }else {
                // All ten inputs are read whatever menuNum is, but only the first menuNum of them
                // reach the checks and the map.
                String content1 = StringUtils.removeAnyTypeStr(edContent1.getText().toString().trim());
                String content2 = StringUtils.removeAnyTypeStr(edContent2.getText().toString().trim());
                String content3 = StringUtils.removeAnyTypeStr(edContent3.getText().toString().trim());
                String content4 = StringUtils.removeAnyTypeStr(edContent4.getText().toString().trim());
                String content5 = StringUtils.removeAnyTypeStr(edContent5.getText().toString().trim());
                String content6 = StringUtils.removeAnyTypeStr(edContent6.getText().toString().trim());
                String content7 = StringUtils.removeAnyTypeStr(edContent7.getText().toString().trim());
                String content8 = StringUtils.removeAnyTypeStr(edContent8.getText().toString().trim());
                String content9 = StringUtils.removeAnyTypeStr(edContent9.getText().toString().trim());
                String content10 = StringUtils.removeAnyTypeStr(edContent10.getText().toString().trim());
                // Each case checks options 1 to menuNum in order and leaves getData on the first
                // empty one, so the message names the lowest-numbered blank option. Example: with
                // menuNum 3 and options 1 and 3 blank, only "请输入选择1名称！" is shown, and the end time
                // is not checked. A count above 10 matches no case, so no opt keys are added.
                switch (menuNum) {
                    // With a single row, only opt1 is checked and sent.
                    case 1:
                        if ("".equals(content1)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择1名称！");
                            return;
                        }
                        map.put("opt1", content1);
                        break;
                    // With two rows, both must be non-empty, and the map gets opt1 and opt2 in
                    // that order.
                    case 2:
                        if ("".equals(content1)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择1名称！");
                            return;
                        }
                        if ("".equals(content2)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择2名称！");
                            return;
                        }
                        map.put("opt1", content1);
                        map.put("opt2", content2);
                        break;
                    case 3:
                        if ("".equals(content1)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择1名称！");
                            return;
                        }
                        if ("".equals(content2)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择2名称！");
                            return;
                        }
                        if ("".equals(content3)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择3名称！");
                            return;
                        }
                        map.put("opt1", content1);
                        map.put("opt2", content2);
                        map.put("opt3", content3);
                        break;
                    case 4:
                        if ("".equals(content1)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择1名称！");
                            return;
                        }
                        if ("".equals(content2)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择2名称！");
                            return;
                        }
                        if ("".equals(content3)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择3名称！");
                            return;
                        }
                        if ("".equals(content4)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择4名称！");
                            return;
                        }
                        map.put("opt1", content1);
                        map.put("opt2", content2);
                        map.put("opt3", content3);
                        map.put("opt4", content4);
                        break;
                    case 5:
                        if ("".equals(content1)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择1名称！");
                            return;
                        }
                        if ("".equals(content2)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择2名称！");
                            return;
                        }
                        if ("".equals(content3)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择3名称！");
                            return;
                        }
                        if ("".equals(content4)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择4名称！");
                            return;
                        }
                        if ("".equals(content5)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择5名称！");
                            return;
                        }
                        map.put("opt1", content1);
                        map.put("opt2", content2);
                        map.put("opt3", content3);
                        map.put("opt4", content4);
                        map.put("opt5", content5);
                        break;
                    case 6:
                        if ("".equals(content1)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择1名称！");
                            return;
                        }
                        if ("".equals(content2)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择2名称！");
                            return;
                        }
                        if ("".equals(content3)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择3名称！");
                            return;
                        }
                        if ("".equals(content4)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择4名称！");
                            return;
                        }
                        if ("".equals(content5)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择5名称！");
                            return;
                        }
                        if ("".equals(content6)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择6名称！");
                            return;
                        }
                        map.put("opt1", content1);
                        map.put("opt2", content2);
                        map.put("opt3", content3);
                        map.put("opt4", content4);
                        map.put("opt5", content5);
                        map.put("opt6", content6);
                        break;
                    case 7:
                        if ("".equals(content1)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择1名称！");
                            return;
                        }
                        if ("".equals(content2)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择2名称！");
                            return;
                        }
                        if ("".equals(content3)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择3名称！");
                            return;
                        }
                        if ("".equals(content4)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择4名称！");
                            return;
                        }
                        if ("".equals(content5)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择5名称！");
                            return;
                        }
                        if ("".equals(content6)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择6名称！");
                            return;
                        }
                        if ("".equals(content7)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择7名称！");
                            return;
                        }
                        map.put("opt1", content1);
                        map.put("opt2", content2);
                        map.put("opt3", content3);
                        map.put("opt4", content4);
                        map.put("opt5", content5);
                        map.put("opt6", content6);
                        map.put("opt7", content7);
                        break;
                    case 8:
                        if ("".equals(content1)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择1名称！");
                            return;
                        }
                        if ("".equals(content2)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择2名称！");
                            return;
                        }
                        if ("".equals(content3)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择3名称！");
                            return;
                        }
                        if ("".equals(content4)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择4名称！");
                            return;
                        }
                        if ("".equals(content5)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择5名称！");
                            return;
                        }
                        if ("".equals(content6)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择6名称！");
                            return;
                        }
                        if ("".equals(content7)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择7名称！");
                            return;
                        }
                        if ("".equals(content8)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择8名称！");
                            return;
                        }
                        map.put("opt1", content1);
                        map.put("opt2", content2);
                        map.put("opt3", content3);
                        map.put("opt4", content4);
                        map.put("opt5", content5);
                        map.put("opt6", content6);
                        map.put("opt7", content7);
                        map.put("opt8", content8);
                        break;
                    case 9:
                        if ("".equals(content1)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择1名称！");
                            return;
                        }
                        if ("".equals(content2)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择2名称！");
                            return;
                        }
                        if ("".equals(content3)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择3名称！");
                            return;
                        }
                        if ("".equals(content4)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择4名称！");
                            return;
                        }
                        if ("".equals(content5)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择5名称！");
                            return;
                        }
                        if ("".equals(content6)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择6名称！");
                            return;
                        }
                        if ("".equals(content7)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择7名称！");
                            return;
                        }
                        if ("".equals(content8)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择8名称！");
                            return;
                        }
                        if ("".equals(content9)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择9名称！");
                            return;
                        }
                        map.put("opt1", content1);
                        map.put("opt2", content2);
                        map.put("opt3", content3);
                        map.put("opt4", content4);
                        map.put("opt5", content5);
                        map.put("opt6", content6);
                        map.put("opt7", content7);
                        map.put("opt8", content8);
                        map.put("opt9", content9);
                        break;
                    // At the maximum of ten rows every input must be non-empty, and all ten opt
                    // keys are sent.
                    case 10:
                        if ("".equals(content1)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择1名称！");
                            return;
                        }
                        if ("".equals(content2)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择2名称！");
                            return;
                        }
                        if ("".equals(content3)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择3名称！");
                            return;
                        }
                        if ("".equals(content4)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择4名称！");
                            return;
                        }
                        if ("".equals(content5)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择5名称！");
                            return;
                        }
                        if ("".equals(content6)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择6名称！");
                            return;
                        }
                        if ("".equals(content7)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择7名称！");
                            return;
                        }
                        if ("".equals(content8)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择8名称！");
                            return;
                        }
                        if ("".equals(content9)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择9名称！");
                            return;
                        }
                        if ("".equals(content10)){
                            ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择10名称！");
                            return;
                        }
                        map.put("opt1", content1);
                        map.put("opt2", content2);
                        map.put("opt3", content3);
                        map.put("opt4", content4);
                        map.put("opt5", content5);
                        map.put("opt6", content6);
                        map.put("opt7", content7);
                        map.put("opt8", content8);
                        map.put("opt9", content9);
                        map.put("opt10", content10);
                        break;
                }
                // The end time goes through the same trim and cleanup as the other fields before
                // the emptiness check.
                String endTime = StringUtils.removeAnyTypeStr(txtEndTime.getText().toString().trim());
                if("".equals(endTime)){
                    ToolsUtils.showMsg(DemoCache.getContext(),"结束时间不可为空！");
                }else {
                    // The current time is formatted with the same minute pattern and parsed back.
                    // Both sides are therefore cut to the whole minute before subtracting.
                    String startTime = DateTimeUtil.getCurrentDateTime(PATTERN_DATETIME_FULL);
                    long et = DateTimeUtil.getTimeOfLong(endTime, PATTERN_DATETIME_FULL);
                    long st = DateTimeUtil.getTimeOfLong(startTime, PATTERN_DATETIME_FULL);
                    long time = et-st;
                    // Zero counts as too early: an end time in the current minute is refused, so
                    // the end must be at least the next minute.
                    if (time<=0){
                        ToolsUtils.showMsg(DemoCache.getContext(),"结束时间需大于当期时间！");
                    }else {
                        // Connectivity is checked only after all form checks pass, so the network
                        // message appears only for an otherwise complete form.
                        if (ToolsUtils.isConnectInternet(context)) {
                            // Dismisses a dialog left over from an earlier submit before the field
                            // is replaced. Without this, that dialog would lose its reference and
                            // stay on screen.
                            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                mLoadingDialog.dismiss();
                            }
                            // The new dialog is created with this activity as context. The
                            // activity implements LoadingView.CallbackInterface, whose dialogMiss
                            // hook below cancels the stored request.
                            mLoadingDialog = new LoadingView(context);
                            mLoadingDialog.show();
                            RequestParams params = new RequestParams("https://test.vote-api.example/app/user/10018?ver=1.0");
                            // Here, this is the activity, since getData is an activity method. uid
                            // and token come from the base class's shared preferences and default
                            // to empty strings when not stored.
                            BaseTo basseTo = new BaseTo(this);
                            HttpTo httpTo = new HttpTo();
                            basseTo.uid = mSharedPreferences.getString("UID", "");
                            basseTo.token = mSharedPreferences.getString("token", "");
                            httpTo.base = basseTo;
                            // These three keys join the opt keys only after every check has
                            // passed, so the params object carries all vote fields in one map.
                            map.put("groupId", teamId);
                            map.put("title", voteTitle);
                            map.put("endTime", endTime);
                            httpTo.params = map;
                            // The body is HttpTo serialized by fastjson: base carries uid and
                            // token, params carries the map. It is sent as raw body content rather
                            // than as form fields.
                            String head = JSONObject.toJSONString(httpTo);
                            params.setBodyContent(head);
                            // 只记录业务参数，不记录令牌
                            ToolsUtils.showLog("请求发布投票参数", ">>" + JSONObject.toJSONString(map));
                            // The post runs asynchronously and getData returns right away. The
                            // returned Cancelable is kept so dialogMiss can abort the request
                            // while it is in flight.
                            cancelable = x.http().post(params, new Callback.CommonCallback<String>() {
                                @Override
                                public void onSuccess(String s) {
                                    ToolsUtils.showLog("发布投票返回", ">>" + s);
                                    // The response is expected to be a JSON object with a base
                                    // object holding code and msg, and, on success, a params
                                    // object holding voteId.
                                    JSONObject object = JSONObject.parseObject(s);
                                    JSONObject base = object.getJSONObject("base");
                                    String code = base.getString("code");
                                    // "000" is treated as success. Any other code shows the
                                    // server's msg and leaves the screen open with the form
                                    // intact, so the user can correct it and submit again.
                                    if ("000".equals(code)) {
                                        JSONObject params = object.getJSONObject("params");
                                        String voteId = params.getString("voteId");
                                        Intent intent = new Intent();
                                        intent.putExtra("voteId", voteId);
                                        // RESULT_OK with the voteId extra is the only result this
                                        // screen returns. The local intent shadows the field and
                                        // carries nothing else.
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    } else {
                                        String msg = base.getString("msg");
                                        ToolsUtils.showMsg(context, msg);
                                    }
                                }

                                // Failed requests show the generic R.string.err_data message. The
                                // dialog is still closed by onFinished.
                                @Override
                                public void onError(Throwable throwable, boolean b) {
                                    ToolsUtils.showMsg(context, R.string.err_data);
                                }

                                // Reached when the stored Cancelable is cancelled, for example
                                // through dialogMiss.
                                @Override
                                public void onCancelled(Callback.CancelledException e) {
                                    ToolsUtils.showMsg(context, "取消");
                                }

                                // xUtils calls this after success, error or cancellation, so this
                                // is the single place the request's loading dialog is dismissed.
                                @Override
                                public void onFinished() {
                                    mLoadingDialog.dismiss();
                                }
                            });
                        } else {
                            ToolsUtils.showMsg(context, R.string.err_network);
                        }

                    }
                }



            }
        }
    }





    /**
     * 取消对话框回调
     */
    @Override
    public void dialogMiss() {
        // Cancels the last stored request. Before any submit, cancelable is null and nothing
        // happens.
        if (cancelable != null) {
            cancelable.cancel();
        }
    }
    private void sucessTell(String msg){

    }



}
