/*
 * Publishes a vote from a chat room screen. The screen collects a title, between one and ten
 * option texts and an end time, posts them to a server, and then writes the returned vote id into
 * the chat room's extension data. onCreate runs init, which reads the room id from the launching
 * intent, then initView, which wires every listener, then initData. The field menuNum is the
 * shared state: the add button and the per-row delete icons raise and lower it while showing or
 * hiding option rows, and getData reads it to decide how many option fields to validate and send.
 * After the post succeeds, sucessTell checks the caller's room role and updates the room, and only
 * that last step returns RESULT_OK and closes the screen.
 */
package com.netease.nim.demo.News.ActivityUI;

import android.content.Context;
import android.content.Intent;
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
import com.netease.nim.demo.chatroom.helper.ChatRoomMemberCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.constant.MemberType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomUpdateInfo;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements LoadingView.CallbackInterface so the loading dialog created in getData can call
 * dialogMiss, which cancels the pending publish request.
 */
public class TouPiaoActivity extends BaseActivity implements LoadingView.CallbackInterface {

    private Context context;
    /**
     * Number of option rows currently shown, counting from row 1. It starts at 2 to match
     * initView, which leaves rows 1 and 2 visible and hides rows 3 to 10. The add handler only
     * raises it from 1 to 9, so it never passes 10, and each delete icon lowers it by one.
     */
    private int menuNum = 2;        //两个选项
    private Intent intent;
    /**
     * Chat room id taken from the launching intent. It is sent in the publish request and used for
     * both chat room service calls in sucessTell.
     */
    private String roomId;
    /**
     * Used to show the keyboard for a newly added option row and to hide it when a row is removed.
     */
    private InputMethodManager imm;
    /**
     * Minute-precision pattern used both to print the default end time and to parse the end time
     * text, so any text placed in txtEndTime must follow it for getData's comparison to work.
     */
    private static final String PATTERN_DATETIME_FULL = "yyyy-MM-dd HH:mm";
    /**
     * Option rows 1 to 10 each have a delete icon (img_N), a text field (ed_content_N) and a
     * container row (rl_menu_N). The row's visibility decides whether the option counts, and the
     * icon's visibility decides which row can be removed.
     */
    @ViewInject(R.id.img_1)
    private ImageView imgMenu1;
    @ViewInject(R.id.ed_content_1)
    private EditText edContent1;
    @ViewInject(R.id.rl_menu_1)
    private RelativeLayout rlMenu1;

    @ViewInject(R.id.img_2)
    private ImageView imgMenu2;
    @ViewInject(R.id.ed_content_2)
    private EditText edContent2;
    @ViewInject(R.id.rl_menu_2)
    private RelativeLayout rlMenu2;

    @ViewInject(R.id.img_3)
    private ImageView imgMenu3;
    @ViewInject(R.id.ed_content_3)
    private EditText edContent3;
    @ViewInject(R.id.rl_menu_3)
    private RelativeLayout rlMenu3;

    @ViewInject(R.id.img_4)
    private ImageView imgMenu4;
    @ViewInject(R.id.ed_content_4)
    private EditText edContent4;
    @ViewInject(R.id.rl_menu_4)
    private RelativeLayout rlMenu4;

    @ViewInject(R.id.img_5)
    private ImageView imgMenu5;
    @ViewInject(R.id.ed_content_5)
    private EditText edContent5;
    @ViewInject(R.id.rl_menu_5)
    private RelativeLayout rlMenu5;

    @ViewInject(R.id.img_6)
    private ImageView imgMenu6;
    @ViewInject(R.id.ed_content_6)
    private EditText edContent6;
    @ViewInject(R.id.rl_menu_6)
    private RelativeLayout rlMenu6;

    @ViewInject(R.id.img_7)
    private ImageView imgMenu7;
    @ViewInject(R.id.ed_content_7)
    private EditText edContent7;
    @ViewInject(R.id.rl_menu_7)
    private RelativeLayout rlMenu7;

    @ViewInject(R.id.img_8)
    private ImageView imgMenu8;
    @ViewInject(R.id.ed_content_8)
    private EditText edContent8;
    @ViewInject(R.id.rl_menu_8)
    private RelativeLayout rlMenu8;

    @ViewInject(R.id.img_9)
    private ImageView imgMenu9;
    @ViewInject(R.id.ed_content_9)
    private EditText edContent9;
    @ViewInject(R.id.rl_menu_9)
    private RelativeLayout rlMenu9;

    @ViewInject(R.id.img_10)
    private ImageView imgMenu10;
    @ViewInject(R.id.ed_content_10)
    private EditText edContent10;
    @ViewInject(R.id.rl_menu_10)
    private RelativeLayout rlMenu10;

    /**
     * Title-bar text that acts as the publish button. Its click runs getData.
     */
    @ViewInject(R.id.txt_menu)
    private TextView txtRight;
    @ViewInject(R.id.ed_content_add)
    private TextView txtAdd;
    @ViewInject(R.id.ed_content_adds)
    private TextView txtZD;
    @ViewInject(R.id.sd)
    private TextView txtEnd;
    /**
     * Shows the chosen end time. getData reads this text back and parses it with
     * PATTERN_DATETIME_FULL.
     */
    @ViewInject(R.id.txt_end_time)
    private TextView txtEndTime;
    /**
     * Vote title. getData rejects publishing when it is empty after trimming and cleaning.
     */
    @ViewInject(R.id.txt_zhuti)
    private EditText edZhuTi;
    /**
     * Handle of the in-flight publish request. getData sets it, and dialogMiss cancels it.
     */
    private org.xutils.common.Callback.Cancelable cancelable;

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

    @Override
    protected void init() {
        super.init();
        context = this;
        intent = getIntent();
        roomId = intent.getStringExtra("roomId");
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    protected void initView() {
        super.initView();
        // Sets up the title bar, fonts and visible rows, then registers the add, delete, end-time
        // and publish listeners.
        txtTitle.setText("发布投票");
        // The default end time is the current minute. Publishing without changing it fails
        // getData's check, because end minus now is zero, or negative if the minute has rolled
        // over since.
        txtEndTime.setText(DateTimeUtil.getCurrentDateTime(PATTERN_DATETIME_FULL));
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setTypeface(DemoCache.typeface);
        edContent1.setTypeface(DemoCache.typeface);
        txtAdd.setTypeface(DemoCache.typeface);
        txtZD.setTypeface(DemoCache.typeface);
        txtEnd.setTypeface(DemoCache.typeface);
        txtEndTime.setTypeface(DemoCache.typeface);
        edZhuTi.setTypeface(DemoCache.typeface);
        txtRight.setTypeface(DemoCache.typeface);
        // The back arrow only finishes the activity. No result is set, so the caller sees the
        // default cancel result.
        ivLeft.setImageResource(R.drawable.actionbar_dark_back_icon);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivRight.setVisibility(View.GONE);
        txtRight.setText("发布");
        // Row 1 never gets a visible delete icon anywhere in this class, so the first option
        // cannot be removed.
        imgMenu1.setVisibility(View.INVISIBLE);
        txtRight.setGravity(Gravity.CENTER);
        txtRight.setBackground(null);
        // Hides rows 3 to 10 so that the visible rows match menuNum's starting value of 2.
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

        // Add-option button. Each case shows rows 2 through menuNum+1, hides the rows after it,
        // moves focus and the keyboard to the new row, and shows only the new row's delete icon.
        // Then it raises menuNum. Example: with menuNum 3, case 3 shows rows 2 to 4, focuses
        // ed_content_4, hides icons 1 to 3, shows icon 4 and leaves menuNum at 4.
        findViewById(R.id.rl_menu_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cases rebuild the full visibility state from menuNum instead of changing one
                // row. This keeps the screen consistent even if rows were hidden out of order.
                switch (menuNum) {
                    case 1:
                        // Case 1 is reached after row 2 was deleted. It brings row 2 back and
                        // makes its icon the only removable one.
                        rlMenu2.setVisibility(View.VISIBLE);
                        edContent2.requestFocus();
                        // The flag value 2 is InputMethodManager.SHOW_FORCED. It opens the
                        // keyboard on the newly focused field right away.
                        imm.showSoftInput(edContent2, 2);
                        rlMenu3.setVisibility(View.GONE);
                        rlMenu4.setVisibility(View.GONE);
                        rlMenu5.setVisibility(View.GONE);
                        rlMenu6.setVisibility(View.GONE);
                        rlMenu7.setVisibility(View.GONE);
                        rlMenu8.setVisibility(View.GONE);
                        rlMenu9.setVisibility(View.GONE);
                        rlMenu10.setVisibility(View.GONE);
                        // Only the newest row shows a delete icon, so rows are removed from the
                        // end and the visible rows stay numbered 1..menuNum. getData relies on
                        // that.
                        imgMenu1.setVisibility(View.INVISIBLE);
                        imgMenu2.setVisibility(View.VISIBLE);
                        menuNum++;
                        break;
                    case 2:
                        rlMenu2.setVisibility(View.VISIBLE);
                        rlMenu3.setVisibility(View.VISIBLE);
                        edContent3.requestFocus();
                        imm.showSoftInput(edContent3, 2);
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
                    case 3:
                        rlMenu2.setVisibility(View.VISIBLE);
                        rlMenu3.setVisibility(View.VISIBLE);
                        rlMenu4.setVisibility(View.VISIBLE);
                        edContent4.requestFocus();
                        imm.showSoftInput(edContent4, 2);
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
                        imm.showSoftInput(edContent5, 2);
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
                        imm.showSoftInput(edContent6, 2);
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
                        imm.showSoftInput(edContent7, 2);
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
                        imm.showSoftInput(edContent8, 2);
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
                        imm.showSoftInput(edContent9, 2);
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
                        imm.showSoftInput(edContent10, 2);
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
                    // At 10 rows the add button only shows a limit message, and menuNum stays 10.
                    case 10:
                        ToolsUtils.showMsg(DemoCache.getContext(),"对不起，最多只能添加10项！");
                        break;
                }
            }
        });

        // Removes row 2. This leaves only row 1, whose icon stays hidden, so no further delete
        // icon is made visible here.
        imgMenu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lowered before hiding so getData validates one option fewer. Example: 2 becomes
                // 1, and getData then checks and sends only opt1.
                menuNum--;
                rlMenu2.setVisibility(View.GONE);
                // Clearing the text means a re-added row starts empty, so stale text cannot come
                // back when the row is shown again.
                edContent2.setText("");
                // Closes the keyboard that the add handler may have opened for this row.
                imm.hideSoftInputFromWindow(imgMenu2.getWindowToken(), 0);
            }
        });

        // Removes row 3 and makes row 2's icon visible again, so the new last row can be removed
        // next. Rows 4 to 10 below follow the same pattern, each showing the icon of the row
        // before it.
        imgMenu3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuNum--;
                // The row is hidden but its fields keep existing. getData still reads
                // ed_content_3, and it is ignored once menuNum is below 3.
                rlMenu3.setVisibility(View.GONE);
                imgMenu2.setVisibility(View.VISIBLE);
                edContent3.setText("");
                imm.hideSoftInputFromWindow(imgMenu3.getWindowToken(), 0);

            }
        });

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
        // Removing row 10 returns menuNum to 9, which makes the add button usable again through
        // its case 9.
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
        // Opens the time picker popup on the end-time row, handing it txtEndTime as both
        // constructor argument and initView argument.
        findViewById(R.id.rl_end_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SelectTimePoupview(context, txtEndTime).initView(txtEndTime);
            }
        });

        // Publishing is triggered only from this click. initData does not call getData.
        txtRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void getData() {
        super.getData();
        // Collects the request parameters: opt1..optN keys first, then roomId, endTime and title
        // once all checks pass.
        Map<String, Object> map = new HashMap<>();
        // Guard for an option count of zero or below. No request is built in that case.
        if (menuNum <= 0) {
            ToolsUtils.showMsg(DemoCache.getContext(),"至少选择一个选项！");
            return;
        } else {
            // The title is trimmed, then passed through StringUtils.removeAnyTypeStr. Only an
            // exact empty result is rejected.
            String title = StringUtils.removeAnyTypeStr(edZhuTi.getText().toString().trim());
            if ("".equals(title)) {
                ToolsUtils.showMsg(DemoCache.getContext(),"请输入投票主题！");
                return;
            }
            // All ten fields are read, but the switch below uses only the first menuNum of them.
            // Hidden rows' text never reaches the request.
            String opt1 = StringUtils.removeAnyTypeStr(edContent1.getText().toString().trim());
            String opt2 = StringUtils.removeAnyTypeStr(edContent2.getText().toString().trim());
            String opt3 = StringUtils.removeAnyTypeStr(edContent3.getText().toString().trim());
            String opt4 = StringUtils.removeAnyTypeStr(edContent4.getText().toString().trim());
            String opt5 = StringUtils.removeAnyTypeStr(edContent5.getText().toString().trim());
            String opt6 = StringUtils.removeAnyTypeStr(edContent6.getText().toString().trim());
            String opt7 = StringUtils.removeAnyTypeStr(edContent7.getText().toString().trim());
            String opt8 = StringUtils.removeAnyTypeStr(edContent8.getText().toString().trim());
            String opt9 = StringUtils.removeAnyTypeStr(edContent9.getText().toString().trim());
            String opt10 = StringUtils.removeAnyTypeStr(edContent10.getText().toString().trim());
            // Checks options 1..menuNum in ascending order and reports the first empty one by
            // number. Example: with menuNum 3 and opt2 blank, the toast names option 2 and returns
            // before opt1 is put into the map. When all are filled, it puts opt1..opt3.
            switch (menuNum) {
                case 1:
                    if ("".equals(opt1)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择1名称！");
                        return;
                    } else {
                        map.put("opt1", opt1);
                    }
                    break;
                case 2:
                    if ("".equals(opt1)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择1名称！");
                        return;
                    } else if ("".equals(opt2)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择2名称！");
                        return;
                    } else {
                        map.put("opt1", opt1);
                        map.put("opt2", opt2);
                    }
                    break;
                case 3:
                    if ("".equals(opt1)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择1名称！");
                        return;
                    } else if ("".equals(opt2)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择2名称！");
                        return;
                    } else if ("".equals(opt3)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择3名称！");
                        return;
                    } else {
                        map.put("opt1", opt1);
                        map.put("opt2", opt2);
                        map.put("opt3", opt3);
                    }
                    break;
                case 4:
                    if ("".equals(opt1)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择1名称！");
                        return;
                    } else if ("".equals(opt2)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择2名称！");
                        return;
                    } else if ("".equals(opt3)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择3名称！");
                        return;
                    } else if ("".equals(opt4)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择4名称！");
                        return;
                    } else {
                        map.put("opt1", opt1);
                        map.put("opt2", opt2);
                        map.put("opt3", opt3);
                        map.put("opt4", opt4);
                    }
                    break;
                case 5:
                    if ("".equals(opt1)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择1名称！");
                        return;
                    } else if ("".equals(opt2)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择2名称！");
                        return;
                    } else if ("".equals(opt3)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择3名称！");
                        return;
                    } else if ("".equals(opt4)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择4名称！");
                        return;
                    } else if ("".equals(opt5)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择5名称！");
                        return;
                    } else {
                        map.put("opt1", opt1);
                        map.put("opt2", opt2);
                        map.put("opt3", opt3);
                        map.put("opt4", opt4);
                        map.put("opt5", opt5);
                    }
                    break;
                case 6:
                    if ("".equals(opt1)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择1名称！");
                        return;
                    } else if ("".equals(opt2)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择2名称！");
                        return;
                    } else if ("".equals(opt3)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择3名称！");
                        return;
                    } else if ("".equals(opt4)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择4名称！");
                        return;
                    } else if ("".equals(opt5)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择5名称！");
                        return;
                    } else if ("".equals(opt6)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择6名称！");
                        return;
                    } else {
                        map.put("opt1", opt1);
                        map.put("opt2", opt2);
                        map.put("opt3", opt3);
                        map.put("opt4", opt4);
                        map.put("opt5", opt5);
                        map.put("opt6", opt6);
                    }
                    break;
                case 7:
                    if ("".equals(opt1)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择1名称！");
                        return;
                    } else if ("".equals(opt2)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择2名称！");
                        return;
                    } else if ("".equals(opt3)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择3名称！");
                        return;
                    } else if ("".equals(opt4)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择4名称！");
                        return;
                    } else if ("".equals(opt5)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择5名称！");
                        return;
                    } else if ("".equals(opt6)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择6名称！");
                        return;
                    } else if ("".equals(opt7)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择7名称！");
                        return;
                    } else {
                        map.put("opt1", opt1);
                        map.put("opt2", opt2);
                        map.put("opt3", opt3);
                        map.put("opt4", opt4);
                        map.put("opt5", opt5);
                        map.put("opt6", opt6);
                        map.put("opt7", opt7);
                    }
                    break;
                case 8:
                    if ("".equals(opt1)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择1名称！");
                        return;
                    } else if ("".equals(opt2)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择2名称！");
                        return;
                    } else if ("".equals(opt3)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择3名称！");
                        return;
                    } else if ("".equals(opt4)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择4名称！");
                        return;
                    } else if ("".equals(opt5)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择5名称！");
                        return;
                    } else if ("".equals(opt6)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择6名称！");
                        return;
                    } else if ("".equals(opt7)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择7名称！");
                        return;
                    } else if ("".equals(opt8)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择8名称！");
                        return;
                    } else {
                        map.put("opt1", opt1);
                        map.put("opt2", opt2);
                        map.put("opt3", opt3);
                        map.put("opt4", opt4);
                        map.put("opt5", opt5);
                        map.put("opt6", opt6);
                        map.put("opt7", opt7);
                        map.put("opt8", opt8);
                    }
                    break;
                case 9:
                    if ("".equals(opt1)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择1名称！");
                        return;
                    } else if ("".equals(opt2)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择2名称！");
                        return;
                    } else if ("".equals(opt3)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择3名称！");
                        return;
                    } else if ("".equals(opt4)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择4名称！");
                        return;
                    } else if ("".equals(opt5)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择5名称！");
                        return;
                    } else if ("".equals(opt6)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择6名称！");
                        return;
                    } else if ("".equals(opt7)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择7名称！");
                        return;
                    } else if ("".equals(opt8)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择8名称！");
                        return;
                    } else if ("".equals(opt9)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择9名称！");
                        return;
                    } else {
                        map.put("opt1", opt1);
                        map.put("opt2", opt2);
                        map.put("opt3", opt3);
                        map.put("opt4", opt4);
                        map.put("opt5", opt5);
                        map.put("opt6", opt6);
                        map.put("opt7", opt7);
                        map.put("opt8", opt8);
                        map.put("opt9", opt9);
                    }
                    break;
                case 10:
                    if ("".equals(opt1)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择1名称！");
                        return;
                    } else if ("".equals(opt2)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择2名称！");
                        return;
                    } else if ("".equals(opt3)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择3名称！");
                        return;
                    } else if ("".equals(opt4)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择4名称！");
                        return;
                    } else if ("".equals(opt5)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择5名称！");
                        return;
                    } else if ("".equals(opt6)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择6名称！");
                        return;
                    } else if ("".equals(opt7)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择7名称！");
                        return;
                    } else if ("".equals(opt8)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择8名称！");
                        return;
                    } else if ("".equals(opt9)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择9名称！");
                        return;
                    } else if ("".equals(opt10)) {
                        ToolsUtils.showMsg(DemoCache.getContext(),"请输入选择10名称！");
                        return;
                    } else {
                        map.put("opt1", opt1);
                        map.put("opt2", opt2);
                        map.put("opt3", opt3);
                        map.put("opt4", opt4);
                        map.put("opt5", opt5);
                        map.put("opt6", opt6);
                        map.put("opt7", opt7);
                        map.put("opt8", opt8);
                        map.put("opt9", opt9);
                        map.put("opt10", opt10);
                    }
                    break;
            }
            // The end time text is cleaned the same way as the other fields before the empty
            // check.
            String endTime = StringUtils.removeAnyTypeStr(txtEndTime.getText().toString().trim());
            if ("".equals(endTime)) {
                ToolsUtils.showMsg(DemoCache.getContext(),"结束时间不可为空！");
                return;
            } else {
                // Both times are parsed from minute-precision strings, so seconds are dropped.
                // Example: end "… 10:30" at 10:30:45 gives end - now = 0 and is rejected. The
                // earliest accepted end is the next minute.
                String nowTime = DateTimeUtil.getCurrentDateTime(PATTERN_DATETIME_FULL);
                long end = DateTimeUtil.getTimeOfLong(endTime, PATTERN_DATETIME_FULL);
                long now = DateTimeUtil.getTimeOfLong(nowTime, PATTERN_DATETIME_FULL);
                // Zero counts as not in the future, so the end must be at least one minute after
                // the current minute.
                if (end - now <= 0) {
                    ToolsUtils.showMsg(DemoCache.getContext(),"结束时间需大于当期时间！");
                    return;
                } else {

                    // With no connection, only the network error toast is shown and no loading
                    // dialog or request is created.
                    if (ToolsUtils.isConnectInternet(context)) {
                        // Closes any loading dialog left from an earlier attempt before replacing
                        // mLoadingDialog, so only one stays on screen.
                        if (mLoadingDialog != null && mLoadingDialog.isShowing())
                            mLoadingDialog.dismiss();
                        mLoadingDialog = new LoadingView(context);
                        mLoadingDialog.show();
                        // A POST to a fixed endpoint. The body is set below as a JSON string, not
                        // as form fields.
                        RequestParams params = new RequestParams("https://api.example/app/user/10004");
                        // Builds the envelope's base part. uid and token come from shared
                        // preferences and default to empty strings if not stored.
                        BaseTo base = new BaseTo(this);
                        HttpTo to = new HttpTo();
                        base.uid = mSharedPreferences.getString("UID", "");
                        base.token = mSharedPreferences.getString("token", "");
                        to.base = base;
                        // roomId, endTime and title are added only after validation, next to the
                        // opt keys. The whole map goes in as the envelope's params.
                        map.put("roomId", roomId);
                        map.put("endTime", endTime);
                        map.put("title", title);
                        to.params = map;
                        // The HttpTo envelope, holding base and params, is serialized with
                        // fastjson into the request body.
                        String toJson = JSONObject.toJSONString(to);
                        params.setBodyContent(toJson);
                        ToolsUtils.showLog("请求发布投票参数", ">>" + JSONObject.toJSONString(map));
                        // The returned Cancelable is kept so dialogMiss can abort this post while
                        // the loading dialog is up.
                        cancelable = x.http().post(params, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                ToolsUtils.showLog("发布投票返回", ">>" + result);
                                JSONObject jsonObjec = JSONObject.parseObject(result);
                                JSONObject jsonStatus = jsonObjec.getJSONObject("base");
                                if ("000".equals(jsonStatus.getString("code"))) {
                                    JSONObject params = jsonObjec.getJSONObject("params");
                                    String voteId = params.getString("voteId");
                                    // The vote already exists on the server at this point. The
                                    // activity stays open until the chat room update in sucessTell
                                    // succeeds.
                                    sucessTell(voteId);
                                } else {
                                    ToolsUtils.showMsg(context, jsonStatus.getString("msg"));
                                }

                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                ToolsUtils.showMsg(context, R.string.err_data);
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {
                                ToolsUtils.showMsg(context, "取消");
                            }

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

    @Override
    public void dialogMiss() {
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    /**
     * Takes the server's voteId and puts it into the chat room's extension data. It fetches the
     * current room info first so the update can carry the existing name, announcement and
     * broadcast URL. Only an ADMIN or CREATOR of the room gets past the role check, and only a
     * successful update returns RESULT_OK to the caller.
     */
    private void sucessTell(final String voteId) {
        NIMClient.getService(ChatRoomService.class).fetchRoomInfo(roomId).setCallback(new RequestCallback<ChatRoomInfo>() {

            @Override
            public void onSuccess(ChatRoomInfo chatRoomInfo) {
                // The role comes from the local member cache for the current account. A missing
                // entry gives a null type, which fails the check and shows the permission message.
                ChatRoomMember chatRoomMember = ChatRoomMemberCache.getInstance().getChatRoomMember(roomId, DemoCache.getAccount());
                MemberType memberType = chatRoomMember != null ? chatRoomMember.getMemberType() : null;
                if (memberType == MemberType.ADMIN || memberType == MemberType.CREATOR) {
                    ChatRoomUpdateInfo chatRoomUpdateInfo = new ChatRoomUpdateInfo();
                    // Copies the current announcement, broadcast URL and name into the update
                    // object so the update sends back the room's existing values for these fields.
                    chatRoomUpdateInfo.setAnnouncement(chatRoomInfo.getAnnouncement());
                    chatRoomUpdateInfo.setBroadcastUrl(chatRoomInfo.getBroadcastUrl());
                    chatRoomUpdateInfo.setName(chatRoomInfo.getName());
                    // Reuses the room's existing extension map so other keys are kept, or starts a
                    // new map if the room has none. The three keys below overwrite earlier values
                    // of the same names.
                    Map<String, Object> map = chatRoomInfo.getExtension();
                    if (map == null)
                        map = new HashMap<>();
                    map.put("userId", DemoCache.getAccount());
                    // updateType is written as the number 3 together with the voteId and the
                    // sender's account id.
                    map.put("updateType", 3);
                    map.put("voteId", voteId);
                    chatRoomUpdateInfo.setExtension(map);
                    // The true argument asks the service to notify the room of the change. The
                    // same extension map is passed as the notification's extension.
                    NIMClient.getService(ChatRoomService.class).updateRoomInfo(roomId, chatRoomUpdateInfo, true, chatRoomUpdateInfo.getExtension())
                            .setCallback(new RequestCallback<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Intent bntent = new Intent();
                                    bntent.putExtra("voteId", voteId);
                                    setResult(RESULT_OK, bntent);
                                    finish();
                                }

                                @Override
                                public void onFailed(int code) {
                                    // Code 405 gets its own message about over-long content. Every
                                    // other code gets the generic failure message, and each
                                    // failure code is logged.
                                    if (code == 405) {
                                        ToolsUtils.showMsg(context, "公告内容过长！");
                                    } else {
                                        ToolsUtils.showMsg(context, "发布到聊天室失败！");
                                    }
                                    ToolsUtils.showLog("发布到聊天室失败", "code=" + code);
                                }

                                @Override
                                public void onException(Throwable throwable) {
                                    // Prints the stack trace and shows the same generic failure
                                    // message. The activity stays open.
                                    throwable.printStackTrace();
                                    ToolsUtils.showMsg(context, "发布到聊天室失败！");
                                }
                            });
                } else {
                    ToolsUtils.showMsg(context, "权限不足！");
                }

            }

            @Override
            public void onFailed(int i) {
                ToolsUtils.showMsg(context, "聊天室信息获取失败！");
            }

            @Override
            public void onException(Throwable throwable) {
                ToolsUtils.showMsg(context, "聊天室信息获取失败！");
            }
        });
    }
}
