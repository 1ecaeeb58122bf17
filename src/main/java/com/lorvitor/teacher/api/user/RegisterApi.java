/*
 * Posts a new account's email, password, repeated password, user type, user number and name as a
 * request body, and receives the same profile fields that login returns.
 */
package com.lorvitor.teacher.api.user;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface RegisterApi {
	@POST("/xiaogu/user/register/")
	void register(@Body RegisterRequest request,
			Callback<RegisterResponse> callback);

	/**
	 * Inherits every LoginResponse field and its toString, so a registration result can be handled
	 * like a login result.
	 */
	class RegisterResponse extends LoginApi.LoginResponse {
	}

	class RegisterRequest {
		public String email;
		public String password;
		public String passwordRepeat;
		public int userType;
		public String userNo;
		public String userName;

		public RegisterRequest(String email, String password,
				String passwordRepeat, int userType, String userNo,
				String userName) {
			this.email = email;
			this.password = password;
			this.passwordRepeat = passwordRepeat;
			this.userType = userType;
			this.userNo = userNo;
			this.userName = userName;
		}
	}
}
