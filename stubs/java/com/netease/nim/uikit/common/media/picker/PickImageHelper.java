/* Stand-in for the NetEase IM UI kit (not served): members the app calls, written from its callers. */
package com.netease.nim.uikit.common.media.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;

import java.io.Serializable;

/**
 * Lets the user pick a picture (cropped to the asked size when crop is set); the caller's
 * onActivityResult(requestCode, RESULT_OK, data) gets its file in the extra "file_path".
 */
public final class PickImageHelper {
    private PickImageHelper() {
    }

    public static class PickImageOption implements Serializable {
        public int titleResId;
        public boolean multiSelect = true;
        public int multiSelectMaxCount = 9;
        public boolean crop;
        public int cropOutputImageWidth = 720;
        public int cropOutputImageHeight = 720;
        public String outputPath;
    }

    public static void pickImage(Context context, int requestCode, PickImageOption option) {
        Intent intent = new Intent(context, PickImageActivity.class).putExtra(PickImageActivity.EXTRA_OPTION, option);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
