/*
 * Retrofit GET endpoint that saves a WeChat number and WeChat id against the given user id; the
 * callback receives only the base error fields.
 */
package com.lorvitor.teacher.api.user;

import com.lorvitor.teacher.base.BaseResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface WechatLinkApi {
    @GET("/xiaogu/user/changeWeChatNo")
    void changewechat(@Query("userId") long userId,@Query("wechatNo") String wechatNo,@Query("wechatId") String wechatId,
                      Callback<ChangeWechatResponse> callback);

    class ChangeWechatResponse extends BaseResponse {
    }

}
