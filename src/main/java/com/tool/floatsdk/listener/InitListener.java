package com.tool.floatsdk.listener;

/**
 * SDK初始化监听
 */
public interface InitListener {

    /**
     * 初始化成功
     */
    void initSuccess();

    /**
     * 初始化失败
     *
     * @param msg 错误原因
     */
    void initFailure(String msg);
}
