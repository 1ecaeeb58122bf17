/*
 * Declares a Retrofit GET that fetches a user's profile from an access token and openid, the two
 * values WXGetAccTokApi's response carries, delivering it asynchronously as the nested response
 * type.
 */
package com.lorvitor.teacher.api;

import com.lorvitor.teacher.base.BaseResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface WXGetUserInfoApi {
    @GET("/sns/userinfo")
    void getUserInfo(@Query("access_token") String access_token, @Query("openid") String openid, Callback<WXGetUserInfoResp> cb);

    class WXGetUserInfoResp extends BaseResponse{
        public String openid;
        public String nickname;
        public int sex;
        public String province;
        public String city;
        public String country;
        public String headimgurl;
        public List<Privilige> priviliges;
        public String unionid;

        /**
         * Non-static inner class, so each instance holds a reference to an enclosing response
         * object.
         */
        public class Privilige{
            public String privilege1;
            public String privilege2;
        }
    }
}
