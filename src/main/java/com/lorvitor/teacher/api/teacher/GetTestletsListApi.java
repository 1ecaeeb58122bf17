/*
 * Lists a room's tests through an asynchronous Retrofit GET, with each test's id, name and active
 * state.
 */
package com.lorvitor.teacher.api.teacher;

import com.lorvitor.teacher.base.BaseResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetTestletsListApi {
    @GET("/xiaogu/room/teacher/getTestletsList/")
    void getTestletsList(@Query("roomNo") int roomNo,
                         Callback<List<Exam>> callback);

    // 返回结果
    public class Exam extends BaseResponse {
        /**
         * activeState is an int, the same type as the state that UpdateTestletsApi sends.
         */
        public int activeState;
        public long testletsId;
        public String testletsName;
    }

}
