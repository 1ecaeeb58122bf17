/*
 * Signs in with a Weibo id alone, sent as a GET query parameter, and returns the user's profile.
 * WeiboLoginResponse repeats the field list of the other login responses as its own class
 * extending BaseResponse, so it is not interchangeable with LoginApi.LoginResponse.
 */
package com.lorvitor.teacher.api.user;

import com.lorvitor.teacher.base.BaseResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface WeiboLoginApi {
    @GET("/xiaogu/user/weiboLogin")
        void weiboLogin(@Query("weiboId") String weiboId,
                        Callback<WeiboLoginResponse> callback);

    class WeiboLoginResponse extends BaseResponse {
        public long userId;
        public int userType;
        public String sex;
        public String name;
        public String country;
        public String province;
        public String city;
        public String university;
        public String institute;
        public String userNo;
        public String headImgUrl;
        public int roomNo;
        public int noticeNum;
        public String email;
        public String phoneNo;
        public String weiboNo;
        public String weiboId;
        public String wechatNo;
        public String wechatId;
        public String qqNo;
        public String qqId;
    }

}
