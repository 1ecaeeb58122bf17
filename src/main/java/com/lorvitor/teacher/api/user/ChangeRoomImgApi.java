/*
 * Retrofit endpoint that sets a room's image URL by room number through GET query parameters; the
 * callback gets only the base error fields.
 */
package com.lorvitor.teacher.api.user;

import com.lorvitor.teacher.base.BaseResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface ChangeRoomImgApi {
    @GET("/xiaogu/room/teacher/changeRoomImg")
 void changeRoomImg(@Query("roomNo")int roomNo,@Query("roomImgUrl")String roomImgUrl,Callback<Result> callback);
public class Result extends BaseResponse{
}
}
