/*
 * Posts a user's answers for a test in a room as a request body through an asynchronous Retrofit
 * call; the reply class adds nothing to the base response fields.
 */
package com.lorvitor.teacher.api.student;

import com.lorvitor.teacher.base.BaseResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface SubmitResultApi {
    @POST("/xiaogu/room/student/submitResult/")
    void postJson(@Body SubmitBody body,
                  Callback<SubmitResultResponse> callback);

    public static class SubmitResultResponse extends BaseResponse {
    }

    //table的id、用户id、房间号、以及每题的答案结果、题目编号
    public static class SubmitBody {
        public long testletsId;
        public long userId;
        public int roomNo;
        public List<Result> testResults;

        /**
         * Stores the given list itself, not a copy, so changes made to it before the call is
         * serialized reach the server.
         */
        public SubmitBody(long testletsId, long userId, int roomNo, List<Result> testResults) {
            this.testletsId = testletsId;
            this.userId = userId;
            this.roomNo = roomNo;
            this.testResults = testResults;
        }
    }

    public static class Result {
        /**
         * testNo and answerContent match the pair that GetResultApi.Result returns.
         */
        public int testNo;
        public String answerContent;

        public Result(int testNo, String answerContent) {
            this.testNo = testNo;
            this.answerContent = answerContent;
        }
    }
}
