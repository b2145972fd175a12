/*
 * Shows a list of GroupInfo entries in a dialog styled for night or day mode. It reports the
 * tapped entry to a ListItemClikc callback and then closes. Touching outside the list closes it
 * without any callback.
 */
package com.netease.nim.demo.News.View;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.Adapter.GroupAdapter;
import com.netease.nim.demo.News.Bean.GroupInfo;

import java.util.List;

public class SelectDialog extends AlertDialog {
    private Context context;
    private List<GroupInfo> groups;
    public ListItemClikc listItemClikc;
    private final boolean isNight;

    /**
     * Takes the theme, data, callback and night flag. groups goes straight to GroupAdapter when
     * the dialog is created.
     */
    public SelectDialog(Context context, int theme, List<GroupInfo> groups, ListItemClikc listItemClikc, boolean isNight) {
        super(context, theme);
        this.groups = groups;
        this.context = context;
        this.listItemClikc = listItemClikc;
        this.isNight = isNight;
    }

    /**
     * Uses the default theme and sets no callback, so listItemClikc must be assigned through the
     * public field before an item is tapped.
     */
    public SelectDialog(boolean isNight, Context context, List<GroupInfo> groups) {
        super(context);
        this.isNight=isNight;
        this.groups = groups;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_list);

       RelativeLayout layout= (RelativeLayout) findViewById(R.id.main);
        ListView listView = (ListView) findViewById(R.id.list);
        LinearLayout rlty_pop_bg = (LinearLayout) findViewById(R.id.rlty_pop_bg);

        GroupAdapter adapter = new GroupAdapter(context, groups);
        listView.setAdapter(adapter);

        // An outside touch cancels the dialog and skips listItemClikc.
        setCanceledOnTouchOutside(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A null item is ignored, and the dialog stays open.
                GroupInfo groupInfo = (GroupInfo) parent.getAdapter().getItem(position);
                if (groupInfo != null) {
                    listItemClikc.clickItemDialog(groupInfo);
                    dismiss();
                }

            }
        });
            // The container background and the adapter both follow isNight, so rows match the
            // dialog's background.
            if (isNight){
                rlty_pop_bg.setBackgroundResource(R.drawable.bg_wirter_night);
            }else {
                rlty_pop_bg.setBackgroundResource(R.drawable.bg_wirter);
            }


        // setBg runs after setAdapter, so notifyDataSetChanged is needed for the rows to pick up
        // the mode.
        adapter.setBg(isNight);
        adapter.notifyDataSetChanged();
    }


    /**
     * Receives the GroupInfo of the tapped row, just before the dialog dismisses.
     */
    public interface ListItemClikc {
        void clickItemDialog(GroupInfo groupInfo);
    }
}
