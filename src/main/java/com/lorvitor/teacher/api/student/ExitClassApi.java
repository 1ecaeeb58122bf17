/*
 * Declares an asynchronous Retrofit GET that removes a user from a room by number; the callback
 * receives a reply class that adds nothing to the base response fields.
 */
package com.lorvitor.teacher.api.student;

import com.lorvitor.teacher.base.BaseResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface ExitClassApi {

    @GET("/xiaogu/room/student/exitRoom/")
    void exitClassRoom(@Query("userId")long userId,
                       @Query("roomNo") int roomNo,
                       Callback<ExitClassResponse> respone);

    public class ExitClassResponse extends BaseResponse{
    }
}
