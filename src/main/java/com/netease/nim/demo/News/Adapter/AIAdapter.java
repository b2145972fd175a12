/*
 * Backs a list of chat lines in which each line's position decides its role: even positions are
 * questions and odd positions are answers. Each row shows only the text view that matches its
 * role. The list is stored as passed, not copied, so changes the caller makes to it appear after
 * the adapter is notified.
 */
package com.netease.nim.demo.News.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hm.op.yg_news.R;

import java.util.List;

/**
 * 智能问答列表：问题和回答依次排列（偶数位为用户的问题，奇数位为 AI 的回答）
 */
public class AIAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> list;

    public AIAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row may come from the other parity, so both visibilities are set again on
        // every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ai, parent, false);
        }
        TextView question = (TextView) convertView.findViewById(R.id.txt_ai_question);
        TextView answer = (TextView) convertView.findViewById(R.id.txt_ai_answer);
        // For example, position 3 gives 3 % 2 = 1, so it is an answer, while position 4 gives 0,
        // so it is a question.
        boolean mine = position % 2 == 0;
        question.setVisibility(mine ? View.VISIBLE : View.GONE);
        answer.setVisibility(mine ? View.GONE : View.VISIBLE);
        (mine ? question : answer).setText(list.get(position));
        return convertView;
    }
}
