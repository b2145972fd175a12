/*
 * Reports capture errors, camera open state, recording start and flash failure.
 */
package com.netease.transcoding.record;

/**
 * 采集端(摄像头)事件
 */
interface RecordCallback {
    void onError(String error);

    void onStateChanged(boolean isCameraOpening);

    void onRecordStarted();

    void onFlashFailed();
}
