/*
 * Holds one news chain entry as a row of the xUtils NewsInfo table: ids, menu and subscription
 * choices, load direction, push time and sort values. The message and menu lists have no column,
 * so they are not stored. The interesting and uninteresting labels are private and are read
 * through getters that pad short text with spaces before returning it.
 */
package com.netease.nim.demo.News.Bean;

import java.io.Serializable;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "NewsInfo")
public class NewsInfo implements Serializable {
    @Column(isId = true, name = "id")
    public int id;
    @Column(name = "newsChainId")
    public String newsChainId;
    @Column(name = "endNewsId")
    public String endNewsId;
    @Column(name = "levelId")
    public String levelId;

    @Column(name = "group")
    public String group;
    @Column(name = "favoriteId")
    public String favoriteId;
    @Column(name = "str1")
    public String str1;
    @Column(name = "str2")
    public String str2;
    @Column(name = "str3")
    public String str3;
    @Column(name = "str4")
    public String str4;
    @Column(name = "index")
    public int index;

    @Column(name = "load")
    public int load;//0：加載新數據 1：加載舊數據
    @Column(name = "sel_menu")
    public String sel_menu;//選擇菜单
    @Column(name = "ding")
    public String ding;//訂閱
    @Column(name = "dingId")
    public String dingId;//訂閱id
    @Column(name = "group2")
    public String group2;//選擇菜单id

    @Column(name = "isTY_News")
    public int isTY_News = 0;//鍵盤顯示時間 0.不顯示 1.顯示
    @Column(name = "isHaveNews")
    public boolean isHaveNews = true;//是否有新新聞

    @Column(name = "jpushTime")
    public long jpushTime;//极光时间

    @Column(name = "backIndex")
    public int backIndex;//后台参数  不同于index
    @Column(name = "newsSort")
    public int newsSort;//排序
    @Column(name = "joinTip")
    public String joinTip;//加入提示
    @Column(name = "newTail")
    public String newTail;//TAIL
    @Column(name = "trackingSeq")
    public String trackingSeq;//临时id
    @Column(name = "newsId")
    public String newsId;//新闻id

    @Column(name = "interesting") //有意思
    private String interesting;
    /**
     * Null returns four spaces without storing them. Text under four characters is padded on both
     * sides: one character gets three spaces each side, two get two, three get one, so "ab"
     * becomes "  ab  "; empty becomes six spaces. The padded text is written back to the field, so
     * a later call sees the longer length and returns it unchanged, and a save after a read stores
     * the padded text.
     */
    public String getInteresting() {
        if (interesting == null) {
            return "    ";
        }
        int length = interesting.length();
        switch (length) {
            case 0:
                interesting = "      ";
                break;
            case 1:
                interesting = "   " + interesting + "   ";
                break;
            case 2:
                interesting = "  " + interesting + "  ";
                break;
            case 3:
                interesting = " " + interesting + " ";
                break;
        }
        return interesting;
    }
    public void setInteresting(String interesting) {
        this.interesting = interesting;
    }

    @Column(name = "uninteresting") //没意思
    private String uninteresting;
    /**
     * Pads the same way as getInteresting and writes back the same way.
     */
    public String getUninteresting() {
        if (uninteresting == null) {
            return "    ";
        }
        int length = uninteresting.length();
        switch (length) {
            case 0:
                uninteresting = "      ";
                break;
            case 1:
                uninteresting = "   " + uninteresting + "   ";
                break;
            case 2:
                uninteresting = "  " + uninteresting + "  ";
                break;
            case 3:
                uninteresting = " " + uninteresting + " ";
                break;
        }
        return uninteresting;
    }

    public void setUninteresting(String uninteresting) {
        this.uninteresting = uninteresting;
    }

    /**
     * Not annotated, so these lists and isJpushNews are lost when the row is saved and reloaded.
     */
    public List<NewsMsg> msg;
    public List<NewsMenu> menu;
    public boolean isJpushNews = false;
}
