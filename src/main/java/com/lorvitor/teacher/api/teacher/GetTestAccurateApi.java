/*
 * Fetches per-question right and whole counts for a test in a room through an asynchronous
 * Retrofit GET.
 */
package com.lorvitor.teacher.api.teacher;

import com.lorvitor.teacher.base.BaseResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetTestAccurateApi {
    @GET("/xiaogu/room/teacher/getTestAccurate/")
    void getTestAccurate(@Query("roomNo") int roomNo,
                         @Query("testletsId") int testletsId,
                         Callback<List<AccurateResponse>> callback);

    // 返回结果
    public class AccurateResponse extends BaseResponse {
        /**
         * Form a rate in floating point: 18 / 24 is 0 as ints but 0.75 as doubles, and a wholeNum
         * of 0 needs its own case.
         */
        public int rightNum;
        public int testNo;
        public int wholeNum;
    }
}
