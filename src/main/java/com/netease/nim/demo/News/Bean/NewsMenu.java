/*
 * Stores a news menu item as a row of the xUtils NewsMenu table, linked to a news chain and two
 * level ids. Its label is read through a padding getter.
 */
package com.netease.nim.demo.News.Bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "NewsMenu")
public class NewsMenu implements Serializable {
    @Column(isId = true, name = "index")
    public int index;
    @Column(name = "text")
    private String text;
    @Column(name = "newsChainId")
    public String newsChainId;
    @Column(name = "levelId")
    public String levelId;
    @Column(name = "levelId_p")
    public String levelId_p;

    /**
     * Pads like NewsInfo.getInteresting, except empty text becomes five spaces, not six. Null
     * returns four spaces and is not stored, while padded text is written back to the field.
     */
    public String getText() {
        if (text == null) {
            return "    ";
        }
        int length = text.length();
        switch (length) {
            case 0:
                text = "     ";
                break;
            case 1:
                text = "   " + text + "   ";
                break;
            case 2:
                text = "  " + text + "  ";
                break;
            case 3:
                text = " " + text + " ";
                break;
        }
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
