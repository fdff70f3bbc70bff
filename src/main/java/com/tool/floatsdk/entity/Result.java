/*
 * Plain holder for two URLs; FloatFragment opens folat_url from it.
 */
package com.tool.floatsdk.entity;

/**
 * 初始化拿到的信息
 */
public class Result {
    public String folat_url;
    public String prompt_url;
}
