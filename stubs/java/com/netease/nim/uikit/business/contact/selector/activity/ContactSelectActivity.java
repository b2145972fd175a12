/* Stand-in for the NetEase IM UI kit (not served): members the app calls, written from its callers. */
package com.netease.nim.uikit.business.contact.selector.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.nim.NimCore;
import stub.nim.NimServer;

/**
 * Picks accounts among the people the user shares a team with; returns them as the string list
 * extra RESULT_DATA.
 */
public class ContactSelectActivity extends UI {
    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final String RESULT_DATA = "RESULT_DATA";

    public static class Option implements Serializable {
        public String title = "选择联系人";
        public boolean multi = true;
        public int minSelectNum = 1;
        public int maxSelectNum = 2000;
        public String maxSelectedTip;
        public ArrayList<String> itemFilter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Option o = (Option) getIntent().getSerializableExtra(EXTRA_DATA);
        final Option option = o == null ? new Option() : o;
        final List<String> accounts = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (String a : contacts(option)) {
            accounts.add(a);
            names.add(NimCore.displayName(a));
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(option.title);
        final ListView list = new ListView(this);
        list.setChoiceMode(option.multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> chosen = new ArrayList<>();
                for (int i = 0; i < accounts.size(); i++) {
                    if (list.isItemChecked(i)) chosen.add(accounts.get(i));
                }
                if (chosen.size() < option.minSelectNum || chosen.size() > option.maxSelectNum) {
                    Toast.makeText(ContactSelectActivity.this, option.maxSelectedTip != null && chosen.size() > option.maxSelectNum
                            ? option.maxSelectedTip : "请选择" + option.minSelectNum + "到" + option.maxSelectNum + "人", Toast.LENGTH_SHORT).show();
                    return;
                }
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(RESULT_DATA, chosen));
                finish();
            }
        });
        root.addView(title);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(ok);
        setContentView(root);
    }

    private static Set<String> contacts(Option option) {
        Set<String> set = new LinkedHashSet<>();
        String me = NimCore.account();
        if (me == null) return set;
        for (Map<String, Object> t : NimServer.teamsOf(me)) {
            for (TeamMember m : NimCore.teamMembers(t)) {
                if (!m.getAccount().equals(me) && (option.itemFilter == null || !option.itemFilter.contains(m.getAccount()))) {
                    set.add(m.getAccount());
                }
            }
        }
        return set;
    }
}
