/*
 * Creates a room for a user id, given a school and a name, through an asynchronous Retrofit GET;
 * the reply class adds no fields to the base response.
 */
package com.lorvitor.teacher.api.teacher;

import com.lorvitor.teacher.base.BaseResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface CreateRoomApi {
    @GET("/xiaogu/room/teacher/createRoom/")
    void createRoom(@Query("userId") long userId,
                                @Query("roomUniversity") String roomUniversity,
                                @Query("roomName") String roomName,
                                Callback<CreateRoomResponse> callback);

    public class CreateRoomResponse extends BaseResponse {
    }
}
