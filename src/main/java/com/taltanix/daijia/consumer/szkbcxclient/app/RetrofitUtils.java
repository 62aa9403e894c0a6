/*
 * Builds a fresh RestAdapter on every call, using the api.host system property as the endpoint or
 * DEFAULT_HOST when it is unset, and returns the generated service proxy.
 */
package com.taltanix.daijia.consumer.szkbcxclient.app;

import retrofit.RestAdapter;

/**
 * Retrofit 接口生成；服务器地址取系统属性 api.host
 */
public class RetrofitUtils {
    public static final String DEFAULT_HOST = "http://wx.ridehail.example";

    public static <T> T create(Class<T> service) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("api.host", DEFAULT_HOST))
                .build();
        return restAdapter.create(service);
    }
}
