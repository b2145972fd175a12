/*
 * Finds a team by the id the user types and opens its details screen. The screen is a text field
 * and a button built in code. search trims the input, rejects blank input with a message, and
 * otherwise queries the team through the NIM TeamService. A found team's id is passed to
 * GroupDetailsInfoActivity as the "tid" extra. Failures show either the mapped error text for the
 * code or a generic message.
 */
package com.netease.nim.demo.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Utils.ToolsUtils;
import com.netease.nim.demo.main.activity.GroupDetailsInfoActivity;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

/**
 * 高级群搜索：按群号查找，找到后打开群详情（可申请加入）
 */
public class AdvancedTeamSearchActivity extends UI {

    private EditText edtTid;

    public static void start(Context context) {
        // The context is used as given, with no extra intent flags.
        context.startActivity(new Intent(context, AdvancedTeamSearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("搜索高级群");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        edtTid = new EditText(this);
        edtTid.setHint("请输入群号");
        edtTid.setSingleLine(true);
        Button search = new Button(this);
        search.setText("搜索");
        search.setOnClickListener(v -> search());
        root.addView(edtTid);
        root.addView(search);
        setContentView(root);
    }

    private void search() {
        // The input is trimmed first, so input of only spaces counts as empty.
        final String tid = edtTid.getText().toString().trim();
        if ("".equals(tid)) {
            ToolsUtils.showMsg(this, "请输入群号");
            return;
        }
        // The lookup is asynchronous; results arrive in the callbacks below.
        NIMClient.getService(TeamService.class).queryTeam(tid).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team team) {
                // The id taken from the returned Team, not the typed text, is what the details
                // screen receives.
                startActivity(new Intent(AdvancedTeamSearchActivity.this, GroupDetailsInfoActivity.class).putExtra("tid", team.getId()));
            }

            @Override
            public void onFailed(int code) {
                // The SDK failure code is turned into text by DemoCache.getErrCodeMsg.
                ToolsUtils.showMsg(AdvancedTeamSearchActivity.this, DemoCache.getErrCodeMsg(code));
            }

            @Override
            public void onException(Throwable exception) {
                // Exceptions, as opposed to failure codes, get one fixed message.
                ToolsUtils.showMsg(AdvancedTeamSearchActivity.this, "搜索失败！");
            }
        });
    }
}
