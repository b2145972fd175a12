/*
 * Callback for list-returning models: onSuccess receives the entities, onError a message, and
 * onFinished marks the end.
 */
package com.netease.nim.demo.main.model.modelListener;

import com.netease.nim.demo.main.entity.BaseEntity;

import java.util.List;

public interface IBaseListener {
    void onSuccess(List<? extends BaseEntity> result);
    void onError(String success);
    void onFinished();
}
