/*
 * Retrofit interface for changing a password. changePsw posts a ChangePswRequest as the request
 * body and delivers the reply asynchronously to the callback as a ChangePswReponse, which adds
 * nothing to BaseResponse.
 */
package com.lorvitor.teacher.api.user;

import com.lorvitor.teacher.base.BaseResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface ChangePswApi {
	@POST("/xiaogu/user/changePsw")
	void changePsw(@Body ChangePswRequest request, Callback<ChangePswReponse> callback);

	public class ChangePswReponse extends BaseResponse {
	}

	/**
	 * The converter writes these public fields, so renaming one changes the field name the server
	 * receives.
	 */
	class ChangePswRequest {
		public long userId;
		public String oldPsw;
		public String newPsw;

		public ChangePswRequest(long userId, String oldPsw, String newPsw) {
			this.userId = userId;
			this.oldPsw = oldPsw;
			this.newPsw = newPsw;
		}
	}
}
