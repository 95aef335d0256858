package com.briviro.leap.view;

/**
 *滚轮滚动事件接口定义
 */
public interface OnWheelScrollListener {
    /**
     * 滚动启动时调用
     * @param wheel the WheelView object
     */
    void onScrollingStarted(WheelView wheel);
    /**
     * 滚动完成后调用
     * @param wheel the WheelView object
     */
    void onScrollingFinished(WheelView wheel);
}
