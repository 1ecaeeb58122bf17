/*
 * Posts a user's editable profile to the server as a request body and answers with only the base
 * error fields. The caller builds one ChangeRequest holding all eleven values at once, and its
 * public fields make up the body that is sent.
 */
package com.lorvitor.teacher.api.user;

import com.lorvitor.teacher.base.BaseResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface ChangeMsgApi {
	@POST("/xiaogu/user/changeMsg")
	void change(@Body ChangeRequest request,Callback<ChangeResponse> callback);
	public class ChangeResponse extends BaseResponse{
	}
	class ChangeRequest{
		public long userId;
		public String sex;
		public String name;
		public String country;
		public String province;
		public String city;
		public String university;
		public String institute;
		public String userNo;
		public String email;
		public String phoneNo;
		/**
		 * Arguments are positional and ten of them are Strings, so swapping two, such as city and
		 * university, still compiles but sends each value under the other's key.
		 */
		public ChangeRequest(long userId,String sex,String name,String country,String province,String city,String university,String institute,String userNo,String email,String phoneNo){
			   this.userId=userId;
			   this.sex=sex;
			   this.name=name;
			   this.country=country;
			   this.province=province;
			   this.city=city;
			   this.university=university;
			   this.institute=institute;
			   this.userNo=userNo;
			   this.email=email;
			   this.phoneNo=phoneNo;
		}
	}
}
