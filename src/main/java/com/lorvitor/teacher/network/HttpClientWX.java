/*
 * Builds a Retrofit service for the given interface, with logging off. Each call creates a new
 * RestAdapter and reads the "teacher.server" system property at that moment. Changing the property
 * therefore affects services created afterwards; when the property is unset, the WeChat API host
 * is used.
 */
package com.lorvitor.teacher.network;

import retrofit.RestAdapter;

public class HttpClientWX<T> {

    public static <T> T getInstance(Class<T> data) {
        RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(
                RestAdapter.LogLevel.NONE).setEndpoint(System.getProperty("teacher.server", "https://api.weixin.qq.com"))
                .build();
        T service = restAdapter.create(data);
        return service;
    }
}
