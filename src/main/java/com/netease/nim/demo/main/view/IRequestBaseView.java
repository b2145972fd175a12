/*
 * Generic screen callbacks for messages, end of loading and a list of BaseEntity subtypes.
 */
package com.netease.nim.demo.main.view;

import com.netease.nim.demo.main.entity.BaseEntity;

import java.util.List;

public interface IRequestBaseView {
    void showInfo(String info);

    void onLoadEnd();

    void getListResult(List<? extends BaseEntity> result);
}
