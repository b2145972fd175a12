/*
 * Callbacks for download progress (total, current), the finished File, or failure.
 */
package com.netease.nim.demo.News.Utils;

import java.io.File;

public interface DownInter {
    void onSuccess(File file);

    void onLoading(long total, long current);

    void onError();
}
