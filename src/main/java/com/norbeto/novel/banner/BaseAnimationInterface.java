package com.norbeto.novel.banner;

import android.view.View;

/**
 * a interface of handing animation   when the carousel item changed
 * 轮播图item切换的动画处理接口
 *
 */
public interface BaseAnimationInterface {
    /**
     * 处理当前图片离开屏幕时的动画
     *
     * @param view
     */
    void onPrepareCurrentItemLeaveScreen(View view);

    /**
     * 处理下一张图片出现再屏幕上的动画
     *
     * @param view
     */
    void onPrepareNextItemShowInScreen(View view);

    /**
     * 重置当前图片的动画
     * @param view
     */
    void onCurrentItemDisappear(View view);

    /**
     * 重置下一张图片的动画
     * @param view
     */
    void onNextItemAppear(View view);

}
