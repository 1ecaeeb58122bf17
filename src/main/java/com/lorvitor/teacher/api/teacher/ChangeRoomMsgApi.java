/*
 * Sends a room's new school and name as query values of an asynchronous Retrofit GET, picking the
 * room by number; the reply class adds nothing to the base response fields.
 */
package com.lorvitor.teacher.api.teacher;

import com.lorvitor.teacher.base.BaseResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface ChangeRoomMsgApi {
    @GET("/xiaogu/room/teacher/changeRoomMsg/")
    void changeRoomMsg(@Query("roomNo") int roomNo,
                        @Query("roomUniversity") String roomUniversity,
                        @Query("roomName") String roomName,
                        Callback<ChangeRoomMsgResponse> callback);

    public class ChangeRoomMsgResponse extends BaseResponse {
    }
}
