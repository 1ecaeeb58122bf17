/*
 * Fetches one room's details by number through an asynchronous Retrofit GET; the callback receives
 * the name, image URL, school, teacher and student count.
 */
package com.lorvitor.teacher.api.student;

import com.lorvitor.teacher.base.BaseResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface FindClassApi {
    /**
     * roomNo goes out as a String here, though the reply types it as int.
     */
    @GET("/xiaogu/room/getRoomMsg/")
    void getRoomMsg(@Query("roomNo") String roomNo,
                 Callback<FindClassResponse> callback);

    // 返回结果
    public class FindClassResponse extends BaseResponse {
        public String roomImgUrl;
        public String roomName;
        public int roomNo;
        public int roomStudentNum;
        public String roomUniversity;
        public String teacherName;
    }
}
