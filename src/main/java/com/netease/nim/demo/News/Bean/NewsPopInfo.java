/*
 * A page of notification items with total, page number, page size and page count.
 */
package com.netease.nim.demo.News.Bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsPopInfo implements Serializable {
    private List<NewsPopItem> data;
    public String total;
    public int totalPage;
    public int pageNo;
    public int pageSize;

    /**
     * Replaces null data with an empty list that it keeps, so the result is never null and
     * additions to it stay.
     */
    public List<NewsPopItem> getData() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }
}
