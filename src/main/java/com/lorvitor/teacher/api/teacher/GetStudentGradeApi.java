/*
 * Pages through a room's students with their grades through an asynchronous Retrofit GET,
 * returning a student count and each listed student's name, avatar URL, id, number and grade.
 */
package com.lorvitor.teacher.api.teacher;

import com.lorvitor.teacher.base.BaseResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

// 获取学员成绩列表
public interface GetStudentGradeApi {
    @GET("/xiaogu/room/teacher/getStudentGrade")
    void getStudentGrade(@Query("roomNo") int roomNo,
                         @Query("page") int page,
                         @Query("pageSize") int pageSize,
                         Callback<StudentGradeInfo> callback);

    // 返回结果
    public class StudentGradeInfo extends BaseResponse {
        public int roomStudentNum;
        public List<Student> students;

        public class Student {
            public String headImgUrl;
            public String name;
            /**
             * userGrade is a String, unlike the int testletsGrade of GetResultApi.
             */
            public String userGrade;
            public long userId;
            public String userNo;
        }
    }
}
