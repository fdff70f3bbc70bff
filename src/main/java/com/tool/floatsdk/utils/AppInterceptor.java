/*
 * Adds a "sign" query parameter to each OkHttp request whose body is not multipart. intercept
 * takes the URL before signing, toPerSignString turns its query parameters plus any form fields
 * into one sorted key=value string, and sign appends InitParams.appkey and hashes the result with
 * MD5 through StringEncrypt.
 */
package com.tool.floatsdk.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.tool.floatsdk.entity.InitParams;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AppInterceptor implements Interceptor{
    private static final String TAG = AppInterceptor.class.getSimpleName();

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody requestBody = request.body();

        // Multipart requests go on unchanged and get no sign parameter.
        if(requestBody instanceof MultipartBody){
            return chain.proceed(request);
        }
        HttpUrl.Builder urlBuilder = request.url().newBuilder();
        // The string is built before "sign" is added, so the signature never covers itself.
        String per = toPerSignString(urlBuilder.build(), requestBody);
        String sign = sign(per);

        //为请求增加sign参数
        urlBuilder.addQueryParameter("sign", sign);

        // Only GET and POST are rebuilt with the new URL; any other method is sent without "sign".
        // A non-form POST keeps its body, because newBuilder copies it.
        if(TextUtils.equals(request.method(), "GET")){
            request = request.newBuilder().url(urlBuilder.build()).build();
        } else if(TextUtils.equals(request.method(), "POST")){
            if(requestBody instanceof FormBody) {
                request = request.newBuilder().url(urlBuilder.build()).post(requestBody).build();
            } else{
                request = request.newBuilder().url(urlBuilder.build()).build();
            }
        }
        return chain.proceed(request);
    }

    /**
     * 获取所有GET POST参数，并转换成string 形式
     */
    private String toPerSignString(HttpUrl httpUrl, RequestBody requestBody){
        // TreeMap sorts keys, so parameter order does not change the signature: query b=2&a=1
        // gives "a=1&b=2". A repeated key keeps its last value, and a form field replaces a query
        // parameter of the same name.
        TreeMap<String, String> param = new TreeMap<>();
        //拼接get请求参数到param
        for(int i=0; i<httpUrl.querySize(); i++){
            String key = httpUrl.queryParameterName(i);
            String value = httpUrl.queryParameterValue(i);
            param.put(key, value);
        }
        //拼接post请求参数到param
        if(requestBody != null && requestBody instanceof FormBody){
            FormBody fm = (FormBody) requestBody;
            for(int i=0; i<fm.size(); i++){
                param.put(fm.name(i), fm.value(i));
            }
        }

        //拼接请求参数
        StringBuilder sb = new StringBuilder();
        for(Map.Entry<String, String> entry : param.entrySet()){
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }

        //删除最后一个&字符
        if(sb.length() > 0){
            sb.delete(sb.length()-1, sb.length());
        }
        Log.i(TAG, "toPerSignString = " + sb.toString());
        return sb.toString();
    }

    public static String sign(String per){
        // For an empty per the hashed input is "&" plus the appkey; the whole input, key included,
        // is lowercased first, so values differing only in case sign alike.
        String perSign = per + "&" + InitParams.appkey;
        Log.i(TAG, "perSign = " + per);
        return StringEncrypt.encodeByAsymmetric(perSign.toLowerCase(), "MD5", StringEncrypt.Case.LOWER);

    }
}
