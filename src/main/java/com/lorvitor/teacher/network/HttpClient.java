package com.lorvitor.teacher.network;

import retrofit.RestAdapter;

public class HttpClient<T> {

    public static <T> T getInstance(Class<T> data) {
        RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(
                RestAdapter.LogLevel.FULL).setEndpoint("http://203.0.113.1:8080")
                .build();
        T service = restAdapter.create(data);
        return service;
    }
}
