/*
 * Removes listed tests from a room through an asynchronous Retrofit POST whose body carries the
 * room number and test ids, the same shape that AddTestletsApi sends.
 */
package com.lorvitor.teacher.api.teacher;

import com.lorvitor.teacher.base.BaseResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface DeleteTestletsApi {
    @POST("/xiaogu/room/teacher/deleteTestlets/")
    void postJson(@Body TestletsList body,
                       Callback<DeleteTestletsResponse> callback);

    public static class DeleteTestletsResponse extends BaseResponse {
    }

    //问题table的id、房间号
    public static class TestletsList {
        public int roomNo;
        public List<Long> testletsIds;

        /**
         * Keeps the caller's list rather than a copy.
         */
        public TestletsList(int roomNo, List<Long> testletsIds) {
            this.roomNo = roomNo;
            this.testletsIds = testletsIds;
        }

    }

}
