/*
 * Stand-in for the NetEase vcloud video SDK (not served).
 */
package com.netease.vcloud.video.effect;

public class VideoEffectFactory {
    public static VideoEffect getVCloudEffect() {
        return new VideoEffect();
    }
}
