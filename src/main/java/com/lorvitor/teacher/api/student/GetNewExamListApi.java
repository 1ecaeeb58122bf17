/*
 * Requests a user's tests through the same GET path, parameters and reply shape as
 * GetMyExamListApi, so any difference between the two lists comes from the state value passed.
 */
package com.lorvitor.teacher.api.student;

import com.lorvitor.teacher.base.BaseResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetNewExamListApi {
    @GET("/xiaogu/room/student/getTestletsList")
    void getNewExamList(@Query("userId") long userId,
                        @Query("state") int state,
                        Callback<List<Exam>> callback);

    // 返回结果
    public class Exam extends BaseResponse {
        public long testletsId;
        public String testletsName;
    }
}
