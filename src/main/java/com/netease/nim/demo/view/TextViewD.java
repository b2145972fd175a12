/*
 * A TextView that detects a double tap from raw touch events and reports it through the Click
 * callback. onTouchEvent counts ACTION_DOWN events. The first press records a timestamp and
 * schedules a reset of the count 500 ms later. A second press before that reset calls
 * onDoubleClick if it comes within 1000 ms of the first.
 */
package com.netease.nim.demo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class TextViewD extends TextView {

    private boolean isDoubleClick = false;//是否是双击

    private int mClickcount;//点击次数 累积

    private long mFirstClick, mSecondClick;// 第一次点击 第二次点击 时间

    private int MAX_LONG_PRESS_TIME = 1 * 1000;//长按限制时长

    private int MAX_SINGLE_CLICK_TIME = 250;//单击限制时长

    private int mDownX, mDownY, mUpX, mUpY, mMoveX, mMoveY;//点击的X轴 Y轴 坐标

    private int MAX_MOVE_FOR_CLICK = 5;//单击允许的最大移动距离

    private long mLastDownTime = 0, mLastUpTime = 0;//按下的时间 松开时间 (毫秒)

    private Click click = null;//双击回调

    /**
     * Passing null removes the listener; presses are still counted but no callback fires.
     */
    public void setClick(Click click) {
        this.click = click;
    }

    /*
     * 收到消息时清零点击次数
     */
    private Handler mBaseHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mClickcount = 0;
        }

    };

    private Runnable mLongPressTask = new Runnable() {

        @Override
        public void run() {
            mClickcount = 0;
            if (click != null) {
            }
        }
    };

    private Runnable mSingleClickTask = new Runnable() {

        @Override
        public void run() {
            mClickcount = 0;
        }
    };

    public TextViewD(Context context) {
        super(context);
    }

    public TextViewD(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewD(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface Click {
        void onDoubleClick();// 双击
    }

    private int count = 0;//点击次数
    private float firClick=0;
    private float secClick=0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            // Only presses are counted; move and up events go straight to the return.
            count++;
            if (count == 1){
                firClick = System.currentTimeMillis();
                // 500毫秒后重置点击次数
                Handler handler=new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        firClick = System.currentTimeMillis();
                        count = 0;
                    }
                };
                handler.sendEmptyMessageDelayed(1,500);
            }
            else if (count == 2){
                secClick = System.currentTimeMillis();
                if(secClick - firClick < 1000){
                    if (click != null) {
                        click.onDoubleClick();
                    }
                }
                // All the state is cleared after the second press, so a third tap starts a new
                // pair.
                count = 0;
                firClick = 0;
                secClick = 0;
            }
        }
        // Returning false on ACTION_DOWN declines the gesture, so its later events are not
        // delivered here and TextView's own touch handling is skipped.
        return false;
    }
}
