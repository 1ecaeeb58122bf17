/*
 * Asks the server for an upload token for the given bucket name; the result carries uploadToken
 * alongside the base error fields.
 */
package com.lorvitor.teacher.api.user;

import com.lorvitor.teacher.base.BaseResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetTokenApi {
@GET("/xiaogu/user/uploadHeadImg/getToken")
void getToken(@Query("bucket")String bucket,Callback<Result> callback);
public class Result extends BaseResponse{
	public String uploadToken;
}

}
