/*
 * Runs a chat-style screen: each sent text is appended to a list shown by AIAdapter and passed to
 * AITools.getXL together with the handler, and each reply that reaches the handler is parsed as
 * BaseAI JSON and its answer appended to the same list. Questions and answers therefore share one
 * list in the order they arrive. The left image button closes the screen.
 */
package com.netease.nim.demo.News.ActivityUI;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.Adapter.AIAdapter;
import com.netease.nim.demo.News.Base.BaseActivity;
import com.netease.nim.demo.News.Bean.BaseAI;
import com.netease.nim.demo.News.Utils.AITools;
import com.netease.nim.uikit.common.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class AIActivity extends BaseActivity {

    @ViewInject(R.id.ll_list)
    ListView lvList;
    @ViewInject(R.id.img_btn_left)
    ImageView ivLeft;
    @ViewInject(R.id.editTextMessage)
    EditText etContent;
    @ViewInject(R.id.buttonSendMessage)
    TextView tvSend;

    /**
     * Backing list owned by this activity and handed to AIAdapter in initData; every change is
     * followed by notifyDataSetChanged so the ListView shows it.
     */
    private List<String> list = new ArrayList<>();
    private AIAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ai;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
        initData();
    }

    @Override
    protected void initData() {
        super.initData();
        // The adapter and the click listeners are set up here, after init has run in onCreate.
        adapter = new AIAdapter(this, list);
        lvList.setAdapter(adapter);
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etContent.getText().toString();
                // The field is cleared before the request is sent, so the user can type the next
                // message while the reply is pending.
                etContent.setText("");
                list.add(content);
                adapter.notifyDataSetChanged();
                AITools.getXL(AIActivity.this, content, handler);
            }
        });
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread constructing the
     * activity; replies delivered through it update the list on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = msg.obj.toString();
            // An empty reply string is ignored, so nothing is appended for it.
            if (!StringUtil.isEmpty(result)) {
                BaseAI el =
                        JSON.parseObject(result, BaseAI.class);
                // Only the answer text of the parsed reply is shown, appended after the user's
                // message.
                list.add(el.getData().getAnswer());
                adapter.notifyDataSetChanged();
            }
        }
    };
}
