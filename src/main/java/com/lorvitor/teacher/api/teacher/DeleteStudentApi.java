/*
 * Removes several students from one room in a single asynchronous Retrofit POST, sending their
 * user ids and the room number as the body.
 */
package com.lorvitor.teacher.api.teacher;

import com.lorvitor.teacher.base.BaseResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface DeleteStudentApi {
    @POST("/xiaogu/room/teacher/deleteStudent")
    void deleteStudent(@Body deleteBody body,
                                Callback<Results> callback);

    // 返回结果
    public static class Results extends BaseResponse {
    }

    //批量删除：用户id、房间号
    public static class deleteBody {
        public List<Long> userIds;
        public int roomNo;

        /**
         * Keeps the given id list itself, not a copy; an empty list still sends a request.
         */
        public deleteBody(List<Long> userIds, int roomNo) {
            this.userIds = userIds;
            this.roomNo = roomNo;
        }
    }
}
