package com.tool.floatsdk.listener;

/**
 * 开屏广告监听
 */
public interface SplashListener {

    /**
     * 弹出广告成功
     */
    void onSuccess();

}
