/*
 * Retrofit endpoint that sends a user id and a new head image URL as GET query parameters,
 * answering with only the base error fields.
 */
package com.lorvitor.teacher.api.user;

import com.lorvitor.teacher.base.BaseResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface ChangeHeadImgUrlApi {
    @GET("/xiaogu/user/changeHeadImgUrl")
    void changeHeadImgUrl(@Query("userId")long userId,@Query("headImgUrl")String headImgUrl,Callback<Result> callback);
    public class Result extends BaseResponse {
    }

}
