/*
 * Declares a Retrofit GET that exchanges an OAuth2 authorization code, app id and secret for an
 * access token, returning it asynchronously through the callback as the nested response type.
 */
package com.lorvitor.teacher.api;

import com.lorvitor.teacher.base.BaseResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface WXGetAccTokApi {
    @GET("/sns/oauth2/access_token")
    void getAT(@Query("appid") String app_id, @Query("secret") String secret, @Query("code") String code, @Query("grant_type") String grant_type, Callback<WXGetAccTokResp> cb);

    class WXGetAccTokResp extends BaseResponse{
        public String access_token;
        public int expires_in;
        public String refresh_token;
        public String openid;
        public String scope;
    }
}
