/*
 * Builds a chat-style row view for a NewsMsg, chosen by its type string. All four recognised types
 * inflate the same two-text layout and show only the "mine" or the "other" text view, depending on
 * isMe. Text messages show msg, and image, audio and video messages show their url as text. The
 * class is reached through a lazily created single instance.
 */
package com.netease.nim.demo.News.Utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.News.Bean.NewsMsg;

public class RowViewCreatUtils {
    /**
     * The single shared instance, created on the first getIntence call.
     */
    private static RowViewCreatUtils rowViewCreatUtils;

    private RowViewCreatUtils() {
    }

    /**
     * Creates the instance only when none exists, so later calls return the same object.
     */
    public static RowViewCreatUtils getIntence() {
        if (rowViewCreatUtils == null) {
            rowViewCreatUtils = new RowViewCreatUtils();
        }
        return rowViewCreatUtils;
    }

    /**
     * Type keys compared against the message type after StringUtils.removeAnyTypeStr; a type that
     * matches none of the four gives no view.
     */
    private final String txt = "txt", img = "img", audio = "audio", vedio = "vedio", gif = "gif";

    public View creatView(LayoutInflater mInflater, ViewGroup parent, NewsMsg msgInfoItem) {
        View view = null;
        String type = StringUtils.removeAnyTypeStr(msgInfoItem.type);
        if (txt.equals(type)) {
            view = mInflater.inflate(R.layout.other_msg_txt, parent, false);
            TextView msgTxtMine = (TextView) ToolsUtils.getAdapterView(view, R.id.txt_mine);
            TextView msgTxtOther = (TextView) ToolsUtils.getAdapterView(view, R.id.txt_other);
            // isMe decides the side: one text view is shown and the other hidden, so a row never
            // shows both.
            if (msgInfoItem.isMe) {
                msgTxtMine.setVisibility(View.VISIBLE);
                msgTxtOther.setVisibility(View.GONE);
                msgTxtMine.setText(StringUtils.removeAnyTypeStr(msgInfoItem.msg));
            } else {
                msgTxtMine.setVisibility(View.GONE);
                msgTxtOther.setVisibility(View.VISIBLE);
                msgTxtOther.setText(StringUtils.removeAnyTypeStr(msgInfoItem.msg));
            }
        } else if (img.equals(type)) {
            // Image rows reuse the text layout and show the url string, not the picture.
            view = mInflater.inflate(R.layout.other_msg_txt, parent, false);
            TextView msgTxtMine = (TextView) ToolsUtils.getAdapterView(view, R.id.txt_mine);
            TextView msgTxtOther = (TextView) ToolsUtils.getAdapterView(view, R.id.txt_other);
            if (msgInfoItem.isMe) {
                msgTxtMine.setVisibility(View.VISIBLE);
                msgTxtOther.setVisibility(View.GONE);
                msgTxtMine.setText(StringUtils.removeAnyTypeStr(msgInfoItem.url));
            } else {
                msgTxtMine.setVisibility(View.GONE);
                msgTxtOther.setVisibility(View.VISIBLE);
                msgTxtOther.setText(StringUtils.removeAnyTypeStr(msgInfoItem.url));
            }
        } else if (audio.equals(type)) {
            view = mInflater.inflate(R.layout.other_msg_txt, parent, false);
            TextView msgTxtMine = (TextView) ToolsUtils.getAdapterView(view, R.id.txt_mine);
            TextView msgTxtOther = (TextView) ToolsUtils.getAdapterView(view, R.id.txt_other);
            if (msgInfoItem.isMe) {
                msgTxtMine.setVisibility(View.VISIBLE);
                msgTxtOther.setVisibility(View.GONE);
                msgTxtMine.setText(StringUtils.removeAnyTypeStr(msgInfoItem.url));
            } else {
                msgTxtMine.setVisibility(View.GONE);
                msgTxtOther.setVisibility(View.VISIBLE);
                msgTxtOther.setText(StringUtils.removeAnyTypeStr(msgInfoItem.url));
            }
        } else if (vedio.equals(type)) {
            view = mInflater.inflate(R.layout.other_msg_txt, parent, false);
            TextView msgTxtMine = (TextView) ToolsUtils.getAdapterView(view, R.id.txt_mine);
            TextView msgTxtOther = (TextView) ToolsUtils.getAdapterView(view, R.id.txt_other);
            if (msgInfoItem.isMe) {
                msgTxtMine.setVisibility(View.VISIBLE);
                msgTxtOther.setVisibility(View.GONE);
                msgTxtMine.setText(StringUtils.removeAnyTypeStr(msgInfoItem.url));
            } else {
                msgTxtMine.setVisibility(View.GONE);
                msgTxtOther.setVisibility(View.VISIBLE);
                msgTxtOther.setText(StringUtils.removeAnyTypeStr(msgInfoItem.url));
            }
        }
        // This is null when the type matches none of the four keys, so callers must handle a null
        // view.
        return view;
    }
}
