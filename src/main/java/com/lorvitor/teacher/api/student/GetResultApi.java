/*
 * Fetches one user's result for a test in a room through an asynchronous Retrofit GET: an overall
 * grade plus one entry per question with the answer given and its state.
 */
package com.lorvitor.teacher.api.student;

import com.lorvitor.teacher.base.BaseResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetResultApi {
    @GET("/xiaogu/room/student/getResult/")
    void getResult(@Query("userId") long userId,
                        @Query("testletsId") long testletsId,
                        @Query("roomNo") int roomNo,
                        Callback<Results> callback);

    // 返回结果
    public class Results extends BaseResponse {
        public List<Result> testResults;
        public int testletsGrade;

        /**
         * Result carries testNo and answerContent, the same pair that SubmitResultApi.Result
         * sends.
         */
        public class Result{
            public String answerContent;
            public int answerState;
            public int testNo;
        }
    }
}
