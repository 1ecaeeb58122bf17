/*
 * Fetches a user's tests as a list of id and name pairs through an asynchronous Retrofit GET,
 * filtered by a state value.
 */
package com.lorvitor.teacher.api.student;

import com.lorvitor.teacher.base.BaseResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetMyExamListApi {
    /**
     * state selects which tests are listed.
     */
    @GET("/xiaogu/room/student/getTestletsList")
    void getMyExamList(@Query("userId") long userId,
                        @Query("state") int state,
                        Callback<List<Exam>> callback);

    // 返回结果
    public class Exam extends BaseResponse {
        /**
         * testletsId is a long, the type that the result and detail calls take.
         */
        public long testletsId;
        public String testletsName;
    }
}
