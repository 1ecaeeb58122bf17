/*
 * Fetches a test's questions through an asynchronous Retrofit GET, one Testlet per question with
 * its number, type, score, content, answer and analysis.
 */
package com.lorvitor.teacher.api.student;

import com.lorvitor.teacher.base.BaseResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetTestletsTestApi {
    @GET("/xiaogu/room/student/getTestletsTest/")
    void getTestletsTest(@Query("testletsId") long testletsId,
                      Callback<List<Testlet>> callback);

    public class Testlet extends BaseResponse{
        public String testAnalysis;
        public String testContent;
        public String testAnswer;
        public int testNo;
        public int testScore;
        public int testType;

        // 题目内容及选项
        public class Content{
            public String mainContent;
            public Options options;

            public class Options{
                public String A;
                public String B;
                public String C;
                public String D;
            }
        }
    }
}
