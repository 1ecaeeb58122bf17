/*
 * Retrofit GET endpoint that sends an email address to the findPassword path and returns only the
 * base error fields through its callback.
 */
package com.lorvitor.teacher.api.user;

import com.lorvitor.teacher.base.BaseResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface FindPasswordApi {
	@GET("/xiaogu/user/findPassword")
	void findpassword(@Query("email") String email,
			Callback<FindPasswordResponse> callback);

	class FindPasswordResponse extends BaseResponse {
	}

}
