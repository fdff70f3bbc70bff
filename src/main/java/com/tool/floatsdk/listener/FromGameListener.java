/*
 * Callbacks the SDK can use to drive the game: pause or resume it, mute sound effects or music,
 * revive the player, and add or remove the float on an activity.
 */
package com.tool.floatsdk.listener;

import android.app.Activity;

public interface FromGameListener {

    /**
     * 设置游戏运行状态
     */
    void setPlayState(boolean play);

    /**
     * 设置游戏音效
     */
    void setSoundEffects(boolean mute);

    /**
     * 设置游戏音乐
     */
    void setBackgroundMusic(boolean mute);

    /**
     * 游戏复活
     */
    void setRevive(boolean state);

    /**
     * 添加浮标
     *
     * @param activity 调用激活的Activity引用
     */
    void addFloat(Activity activity);

    /**
     * 移除浮标
     */
    void removeFloat(Activity activity);
}
