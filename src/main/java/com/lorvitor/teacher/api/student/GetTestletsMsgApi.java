/*
 * Fetches a test's summary for a room through an asynchronous Retrofit GET: name, type, question
 * count, full mark and publish time.
 */
package com.lorvitor.teacher.api.student;

import com.lorvitor.teacher.base.BaseResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetTestletsMsgApi {
    @GET("/xiaogu/room/student/getTestletsMsg/")
    void getTestletsMsg(@Query("testletsId") long testletsId,
                        @Query("roomNo") int roomNo,
                        Callback<Testlet> callback);

    // 返回结果
    public class Testlet extends BaseResponse {
        public int fullMark;
        /**
         * publishTime arrives as a String and is not parsed here.
         */
        public String publishTime;
        public int testNum;
        public String testletsName;
        public int testletsType;
    }
}
