/*
 * Retrofit GET endpoint that stores a QQ number and QQ id against the given user id; the callback
 * receives only the base error fields.
 */
package com.lorvitor.teacher.api.user;

import com.lorvitor.teacher.base.BaseResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface QqLinkApi {
    @GET("/xiaogu/user/changeQQNo")
    void changeqq(@Query("userId") long userId,@Query("qqNo") String qqNo,@Query("qqId") String qqId,
                  Callback<ChangeQQResponse> callback);

    class ChangeQQResponse extends BaseResponse {
    }
}
