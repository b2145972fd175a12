/*
 * Receives each processed frame as a texture id plus its SurfaceTexture.
 */
package com.netease.transcoding.record;

import android.graphics.SurfaceTexture;

/**
 * 接收处理后的预览帧(交给编码)
 */
interface FrameListener {
    void onFrameAvailable(int textureId, SurfaceTexture surfaceTexture);
}
