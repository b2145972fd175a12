/* Stand-in for the NetEase IM UI kit (not served): members the app calls, written from its callers. */
package com.netease.nim.uikit.common.media.picker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.netease.nim.uikit.common.media.picker.PickImageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Asks the system for a picture, copies (or crops) it to a file and returns its path as "file_path". */
public class PickImageActivity extends Activity {
    public static final String EXTRA_OPTION = "option";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // This stub hands the choice to the system picker rather than the kit's own picker
            // screen. It ignores multiSelect, multiSelectMaxCount and titleResId, so it returns at
            // most one picture.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = data == null ? null : data.getData();
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || uri == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        PickImageHelper.PickImageOption option = (PickImageHelper.PickImageOption) getIntent().getSerializableExtra(EXTRA_OPTION);
        if (option == null) option = new PickImageHelper.PickImageOption();
        File out = option.outputPath != null ? new File(option.outputPath)
                : new File(getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try {
            if (option.crop) {
                Bitmap src;
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    src = BitmapFactory.decodeStream(in);
                }
                if (src == null) throw new IllegalStateException("not a picture: " + uri);
                Bitmap cropped = centerCrop(src, option.cropOutputImageWidth, option.cropOutputImageHeight);
                try (OutputStream os = new FileOutputStream(out)) {
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
            } else {
                try (InputStream in = getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
                }
            }
            setResult(RESULT_OK, new Intent().putExtra("file_path", out.getAbsolutePath()));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Scales the picture to cover w x h and cuts the middle. */
    static Bitmap centerCrop(Bitmap src, int w, int h) {
        float scale = Math.max((float) w / src.getWidth(), (float) h / src.getHeight());
        int sw = Math.max(1, Math.round(w / scale));
        int sh = Math.max(1, Math.round(h / scale));
        int x = Math.max(0, (src.getWidth() - sw) / 2);
        int y = Math.max(0, (src.getHeight() - sh) / 2);
        Bitmap part = Bitmap.createBitmap(src, x, y, Math.min(sw, src.getWidth() - x), Math.min(sh, src.getHeight() - y));
        return Bitmap.createScaledBitmap(part, w, h, true);
    }
}
