package com.netease.nim.demo.News.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/** Rounds the corners of a bitmap. */
public class BitmapFillet {

    /** A copy of src with corners of radius rx x ry; null stays null. */
    public static Bitmap fillet(Bitmap src, int rx, int ry) {
        if (src == null) {
            return null;
        }
        // ARGB_8888 so the area outside the rounded corners stays transparent.
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // rx or ry of 0 gives square corners; the rect matches the bitmap, so CLAMP never shows.
        canvas.drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), rx, ry, paint);
        return out;
    }
}
