/*
 * Builds the OkHttp client on the first call and returns that same instance afterwards. The method
 * lock keeps two threads from building two clients.
 */
package com.tool.floatsdk.utils;

import okhttp3.OkHttpClient;

public class OkhttpUtils {
    private static OkHttpClient httpClient;

    //所有请求共用一个带签名拦截器的客户端
    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .addInterceptor(new AppInterceptor())
                    .build();
        }
        return httpClient;
    }
}
