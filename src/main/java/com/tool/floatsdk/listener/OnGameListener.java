package com.tool.floatsdk.listener;

/**
 * 游戏操作监听
 */
public interface OnGameListener {

    /**
     * 游戏暂停、游戏继续
     *
     * @param state 游戏当前状态
     *              false:暂停
     *              true: 游戏
     */
    void onPlayState(boolean state);

    /**
     * 开启或者关闭游戏音效
     *
     * @param enable false:关闭、true:开启
     */
    void onSetSoundEffects(boolean enable);

    /**
     * 开启或者关闭游戏音乐
     *
     * @param enable false:关闭 true:开启
     */
    void onSetBackgroundMusic(boolean enable);

    /**
     * 游戏复活
     */
    void onRevive();
}
