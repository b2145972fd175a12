/*
 * Tracks one download of a news item's file and writes its outcome into the shared NewsMsg.
 * inProgress only sets the percent and status 1, with no redraw. onError sets status -1 and
 * onResponse sets status 2, and each then calls reshView with the stored position so that row
 * refreshes.
 */
package com.netease.nim.demo.News.ActivityUI.Menu

import com.netease.nim.demo.News.Bean.NewsMsg
import com.netease.nim.demo.News.Utils.ToolsUtils
import com.zhy.http.okhttp.callback.FileCallBack
import okhttp3.Call
import java.io.File

/**
 *    Function  : 下载文件回调处理
 **/
class DownloadFileCallback(fragment: NewsFragment, info: NewsMsg, position: Int,
                           filePath: String, fileName: String, destDir: String, destName: String) : FileCallBack(destDir, destName) {
    private val fragment: NewsFragment
    private val info: NewsMsg
    private val position: Int
    private val filePath: String
    private val fileName: String
    override fun inProgress(progress: Float, total: Long, id: Int) {
        super.inProgress(progress, total, id)
        // Progress is scaled to a whole percent, so 0.456 becomes 45 because toInt truncates.
        val jd = (progress * 100).toInt()
        info.downNum = jd
        info.status = 1
    }

    override fun onError(call: Call, e: Exception, id: Int) {
        ToolsUtils.showLog("文件下载", "失败")
        info.downNum = 0
        info.status = -1
        info.gifDrawable = null
        fragment.reshView(position, info)
        // Any file left at filePath is deleted after the failed state has been shown.
        val file = File(filePath)
        if (file.exists()) {
            file.delete()
        }
    }

    override fun onResponse(file: File, id: Int) {
        ToolsUtils.showLog("文件下载", "成功")
        info.downNum = 100
        info.status = 2
        info.bitmap = null
        info.gifDrawable = null
        info.isDownload = true
        fragment.reshView(position, info)
        info.viewType()
    }

    init {
        this.fragment = fragment
        this.info = info
        this.position = position
        this.filePath = filePath
        this.fileName = fileName
    }
}
