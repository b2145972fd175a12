/*
 * Passes an xUtils download's events to a DownInter: progress goes to onLoading, the file to
 * onSuccess, and any error to onError without its cause. Waiting, start, cancel and finish events
 * are dropped.
 */
package com.netease.nim.demo.News.Utils;

import org.xutils.common.Callback;

import java.io.File;

/** Hands the progress, result and failure of an xUtils download to a DownInter. */
public class DownloadCallback implements Callback.ProgressCallback<File> {

    private final DownInter downInter;

    public DownloadCallback(DownInter downInter) {
        this.downInter = downInter;
    }

    @Override
    public void onWaiting() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        // The isDownloading flag is not passed on; every progress report is forwarded.
        downInter.onLoading(total, current);
    }

    @Override
    public void onSuccess(File result) {
        downInter.onSuccess(result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        downInter.onError();
    }

    /**
     * A cancelled download reaches DownInter as neither success nor error.
     */
    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
