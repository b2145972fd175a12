/* Stand-in for the NetEase IM UI kit (not served): members the app calls, written from its callers. */
package com.netease.nim.uikit.common.util.media;

public final class ImageUtil {
    private ImageUtil() {
    }

    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * The size to show a picture of srcWidth x srcHeight in: its aspect ratio kept, the long edge at
     * most dstMaxWH, the short edge at least dstMinWH (the long edge wins when both cannot hold).
     */
    public static ImageSize getThumbnailDisplaySize(float srcWidth, float srcHeight, float dstMaxWH, float dstMinWH) {
        if (srcWidth <= 0 || srcHeight <= 0) return new ImageSize((int) dstMinWH, (int) dstMinWH);
        float longEdge = Math.max(srcWidth, srcHeight);
        float shortEdge = Math.min(srcWidth, srcHeight);
        float scale = 1f;
        if (longEdge > dstMaxWH) scale = dstMaxWH / longEdge;
        if (shortEdge * scale < dstMinWH) scale = Math.min(dstMinWH / shortEdge, dstMaxWH / longEdge);
        if (longEdge * scale < dstMinWH) scale = dstMinWH / longEdge;
        return new ImageSize(Math.round(srcWidth * scale), Math.round(srcHeight * scale));
    }

    public static ImageSize getThumbnailDisplaySize(int srcWidth, int srcHeight, int dstMaxWH, int dstMinWH) {
        return getThumbnailDisplaySize((float) srcWidth, (float) srcHeight, (float) dstMaxWH, (float) dstMinWH);
    }
}
