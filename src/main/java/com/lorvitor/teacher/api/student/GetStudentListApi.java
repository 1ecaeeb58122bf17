/*
 * Pages through a room's students with an asynchronous Retrofit GET; each reply carries a student
 * count plus each listed student's name, school, avatar URL, id and number.
 */
package com.lorvitor.teacher.api.student;

import com.lorvitor.teacher.base.BaseResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetStudentListApi {
    /**
     * page and pageSize go out as plain query values; roomNo is a String here but an int in most
     * other room calls.
     */
    @GET("/xiaogu/room/getStudentList/")
    void getStudentList(@Query("roomNo") String roomNo,
                        @Query("page") int page,
                        @Query("pageSize") int pageSize,
                        Callback<StudentList> callback);

    // 返回结果
    public class StudentList extends BaseResponse {
        public int roomStudentNum;
        public List<Student> students;

        public class Student{
            public String name;
            public String university;
            public String userHeadImgUrl;
            public long userId;
            public String userNo;
        }
    }
}
