package com.briviro.leap.view;

/**
 *滚动选择器轮滚适配器接口定义
 */
public interface WheelAdapter {
    /**
     * 获取已成的全部数量
     * @return 项目数的数量
     */
    int getItemsCount();
    /**
     * 取得一个滚轮项目
     * @param index 该项目
     * @return 项目文本或null
     */
    String getItem(int index);
    /**
     * 获取一个滚动项目的最大长度
     * @return 最大长度
     */
    int getMaximumLength();
}
