/*
 * Turns a VideoQuality preset and an aspect flag into a VideoPara with fixed width and height and
 * 30 fps, then derives the bitrate from those. MediaRecord uses it in startVideoPreview and
 * changeCaptureFormat.
 */
package com.netease.transcoding.record;

final class VideoParaFactory {

    /**
     * Integer math that multiplies before dividing, so width, height and fps must be set first.
     * For 1280x720 at 30 fps, 304128000 still fits in an int, and dividing by 100 gives 3041280.
     */
    private static int computeBitrate(MediaRecord.VideoPara videoPara) {
        // 码率 = 宽 * 高 * 帧率 * C，C = 11 / 100
        return videoPara.getWidth() * videoPara.getHeight() * videoPara.getFps() * 11 / 100;
    }

    /**
     * The flag matters only for MEDIUM and HIGH. For example, MEDIUM at 4:3 gives 480x360, so the
     * bitrate is 480*360*30*11/100 = 570240.
     */
    static MediaRecord.VideoPara createVideoPara(MediaRecord.VideoQuality quality, boolean is_16x9) {
        MediaRecord.VideoPara videoPara = new MediaRecord.VideoPara();
        switch (quality) {
            case MEDIUM:
                videoPara.setFps(30);
                if (is_16x9) {
                    videoPara.setWidth(480);
                    videoPara.setHeight(270);
                    videoPara.setBitrate(computeBitrate(videoPara));
                } else {
                    videoPara.setWidth(480);
                    videoPara.setHeight(360);
                    videoPara.setBitrate(computeBitrate(videoPara));
                }
                break;
            case HIGH:
                videoPara.setFps(30);
                if (is_16x9) {
                    videoPara.setWidth(640);
                    videoPara.setHeight(360);
                    videoPara.setBitrate(computeBitrate(videoPara));
                } else {
                    videoPara.setWidth(640);
                    videoPara.setHeight(480);
                    videoPara.setBitrate(computeBitrate(videoPara));
                }
                break;
            case SUPER:
                videoPara.setFps(30);
                videoPara.setWidth(960);
                videoPara.setHeight(540);
                videoPara.setBitrate(computeBitrate(videoPara));
                break;
            case SUPER_HIGH:
                videoPara.setFps(30);
                videoPara.setWidth(1280);
                videoPara.setHeight(720);
                videoPara.setBitrate(computeBitrate(videoPara));
                break;
            // A quality matching no case would leave all four fields 0. A null quality makes the
            // switch throw NullPointerException instead.
            default:
                break;
        }
        return videoPara;
    }


}
