/*
 * Posts a room number with a list of test ids through an asynchronous Retrofit call to add those
 * tests to the room; the reply class adds nothing to the base response fields.
 */
package com.lorvitor.teacher.api.teacher;

import com.lorvitor.teacher.base.BaseResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface AddTestletsApi {
    @POST("/xiaogu/room/teacher/addTestlets/")
    void postJson(@Body TestletsList body,
                       Callback<AddTestletsResponse> callback);

    public static class AddTestletsResponse extends BaseResponse {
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
