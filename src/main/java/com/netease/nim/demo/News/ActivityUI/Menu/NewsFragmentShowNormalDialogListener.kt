package com.netease.nim.demo.News.ActivityUI.Menu

import android.content.DialogInterface

/**
 * A stateless singleton dialog click listener that runs no code of its own when clicked.
 */
internal object NewsFragmentShowNormalDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // 点击后无需额外处理
    }
}
