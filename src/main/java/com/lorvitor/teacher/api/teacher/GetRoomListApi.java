/*
 * Lists the rooms for a user id through an asynchronous Retrofit GET, each with number, name,
 * school, image URL, student count and a separate name field.
 */
package com.lorvitor.teacher.api.teacher;

import com.lorvitor.teacher.base.BaseResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetRoomListApi {
    @GET("/xiaogu/room/teacher/getRoomList")
    void getRoomList(@Query("userId") long userId,
                        Callback<List<RoomInfo>> callback);
    // 返回结果
    public class RoomInfo extends BaseResponse {
        public String name;
        public String roomImgUrl;
        public String roomName;
        /**
         * roomNo here is an int, the type that most room calls take.
         */
        public int roomNo;
        public int roomStudentNum;
        public String roomUniversity;
    }
}
