/*
 * Handles a thumbnail download. On success it marks the NewsMsg as downloaded and asks the
 * fragment to refresh thumbnails. On failure it only deletes any file at filePath and leaves
 * NewsMsg and the view alone.
 */
package com.netease.nim.demo.News.ActivityUI.Menu

import com.netease.nim.demo.News.Bean.NewsMsg
import com.netease.nim.demo.News.Utils.ToolsUtils
import com.zhy.http.okhttp.callback.FileCallBack
import okhttp3.Call
import java.io.File

/**
 *    Function  : 下载缩略图文件回调处理
 **/
class DownloadFileSLTCallback(fragment: NewsFragment, filePath: String, info: NewsMsg, fileName: String, destDir: String, destName: String) : FileCallBack(destDir, destName) {
    private val fragment: NewsFragment
    private val filePath: String
    private val info: NewsMsg

    private val fileName: String
    override fun onError(call: Call, e: Exception, id: Int) {
        ToolsUtils.showLog("缩略图文件下载", "失败")
        val file = File(filePath)
        if (file.exists()) {
            file.delete()
        }
    }

    override fun onResponse(file: File, id: Int) {
        ToolsUtils.showLog("文件下载", "成功")
        info.isDownload = true
        // reshSLT takes no position, so this refresh is not tied to one row.
        fragment.reshSLT()
    }

    init {
        this.fragment = fragment
        this.filePath = filePath
        this.info = info
        this.fileName = fileName
    }
}
