/*
 * Retrofit GET endpoint that saves a Weibo number and Weibo id against the given user id; the
 * callback receives only the base error fields.
 */
package com.lorvitor.teacher.api.user;

import com.lorvitor.teacher.base.BaseResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface WeiboLinkApi {
    @GET("/xiaogu/user/changeWeiboNo")
    void changeweibo(@Query("userId") long userId,@Query("weiboNo") String weiboNo,@Query("weiboId") String weiboId,
                     Callback<ChangeWeiboResponse> callback);

    class ChangeWeiboResponse extends BaseResponse {
    }

}
