package com.briviro.leap.view;

/**
 * 滚轮数据被改变的事件接口定义
 */
public interface OnWheelChangedListener {
    /**
     * 当滚轮数据被改变的时候
     * @param wheel  WheelView对象
     * @param oldValue 旧值
     * @param newValue 新值
     */
    void onChanged(WheelView wheel, int  oldValue, int newValue);
}
