/*
 * Registers an account in one POST whose body carries the basic registration fields plus location,
 * sex, head image URL and the Weibo, WeChat and QQ number and id pairs. The reply lists the same
 * fields as the login responses but is its own class extending BaseResponse.
 */
package com.lorvitor.teacher.api.user;

import com.lorvitor.teacher.base.BaseResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface ThirdLoginApi {
	@POST("/xiaogu/user/thirdRegister/")
	void thirdRegister(@Body ThirdRegisterRequest request,
			Callback<ThirdRegisterResponse> callback);

	class ThirdRegisterRequest {
		public String email;
		public String password;
		public String passwordRepeat;
		public int userType;
		public String userNo;
		public String userName;
		public String country;
		public String province;
		public String city;
		public String sex;
		public String headImgUrl;
		public String weiboNo;
		public String weiboId;
		public String wechatNo;
		public String wechatId;
		public String qqNo;
		public String qqId;

		/**
		 * All seventeen arguments are positional and sixteen are Strings, so the compiler cannot
		 * catch swapped values. For example, passing qqId before qqNo compiles cleanly but sends
		 * each value under the other's key.
		 */
		public ThirdRegisterRequest(String email, String password,
				String passwordRepeat, int userType, String userNo,
				String userName, String country, String province, String city,
				String sex, String headImgUrl, String weiboNo, String weiboId,
				String wechatNo, String wechatId, String qqNo, String qqId) {
			this.email = email;
			this.password = password;
			this.passwordRepeat = passwordRepeat;
			this.userType = userType;
			this.userNo = userNo;
			this.userName = userName;
			this.country = country;
			this.province = province;
			this.city = city;
			this.sex = sex;
			this.headImgUrl = headImgUrl;
			this.weiboNo = weiboNo;
			this.weiboId = weiboId;
			this.wechatNo = wechatNo;
			this.wechatId = wechatId;
			this.qqNo = qqNo;
			this.qqId = qqId;
		}
	}

	/**
	 * Holds the profile returned after registration. Like the other login responses it repeats the
	 * whole field list instead of sharing a class, so a new server field must be added to each of
	 * these classes separately.
	 */
	class ThirdRegisterResponse extends BaseResponse {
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
