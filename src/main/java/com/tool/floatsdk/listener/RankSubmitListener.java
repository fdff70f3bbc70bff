package com.tool.floatsdk.listener;

public interface RankSubmitListener {

    /**
     * 排行提交成功
     */
    void submitSuccess();

    /**
     * 排行提交失败
     *
     * @param msg 错误原因
     */
    void submitFailure(String msg);
}
