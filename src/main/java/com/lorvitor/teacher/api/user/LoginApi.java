/*
 * Signs in with an email or phone number plus a password, sent as GET query parameters, and
 * returns the full user profile in LoginResponse. RegisterApi reuses LoginResponse as its own
 * response type, so a field added here also appears in registration results.
 */
package com.lorvitor.teacher.api.user;

import com.lorvitor.teacher.base.BaseResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface LoginApi {
	@GET("/xiaogu/user/login/")
	void login(@Query("emailOrPhoneNo") String emailOrPhoneNo,
			@Query("password") String password,
			Callback<LoginResponse> callback);

	class LoginResponse extends BaseResponse {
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

		@Override
		public String toString() {
			// Joins every field, including the inherited errorMessage and error, with no separator
			// between a value and the next label, so the output runs together as
			// userId:5userType:1sex:... and suits logging rather than parsing.
			return "userId:" + userId +
							"userType:" + userType +
							"sex:" + sex +
							"name:" + name +
							"country:" + country +
							"province:" + province +
							"city:" + city +
							"university:" + university +
							"institute:" + institute +
							"userNo:" + userNo +
							"headImgUrl:" + headImgUrl +
							"roomNo:" + roomNo +
							"noticeNum:" + noticeNum +
							"email:" + email +
							"phoneNo:" + phoneNo +
							"weiboNo:" + weiboNo +
							"weiboId:" + weiboId +
							"wechatNo:" + wechatNo +
							"wechatId:" + wechatId +
							"qqNo:" + qqNo +
							"qqId:" + qqId +
							"errorMessage:" + errorMessage +
							"error:" + error;
		}
	}
}
