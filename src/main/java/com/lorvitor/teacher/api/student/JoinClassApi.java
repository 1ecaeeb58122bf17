/*
 * Declares an asynchronous Retrofit GET that adds a user to a room by number, the counterpart of
 * ExitClassApi; its reply class adds nothing to the base response fields.
 */
package com.lorvitor.teacher.api.student;

import com.lorvitor.teacher.base.BaseResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface JoinClassApi {
    @GET("/xiaogu/room/student/joinRoom/")
    void joinClassRoom(@Query("userId") long userId,
                         @Query("roomNo") int roomNo,
                         Callback<JoinClassResponse> respone);

    public class JoinClassResponse extends BaseResponse{
    }
}
