/*
 * Fetches tests for a room number as id and name pairs through an asynchronous Retrofit GET.
 */
package com.lorvitor.teacher.api.teacher;

import com.lorvitor.teacher.base.BaseResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetAllTestletsApi {
    @GET("/xiaogu/room/teacher/getAllTestlets")
    void getAllTestlets(@Query("roomNo") long roomNo,
                        Callback<List<TestletsInfo>> callback);
    // 返回结果
    public class TestletsInfo extends BaseResponse {
        /**
         * testletsId is an int here; it widens without loss wherever a long id is expected.
         */
        public int testletsId;
        public String testletsName;
    }
}
