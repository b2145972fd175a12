package com.netease.transcoding.record;

/**
 * 应用接收录制消息的接口。what：2 错误，3 编码器就绪，4 开始，5 暂停，6 停止，7 摄像头状态，8 恢复
 */
public interface MessageHandler {
    /**
     * Called with one of the codes listed above; obj is passed on untyped.
     */
    void handleMessage(int what, Object obj);
}
