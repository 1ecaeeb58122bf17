/*
 * Fetches one page of article summaries through a Retrofit GET; content and sortMethod go to the
 * server as plain ints, while page and pageSize select which slice comes back.
 */
package com.lorvitor.teacher.api.learn;

import com.lorvitor.teacher.base.BaseResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetArticleListApi {
    @GET("/xiaogu/article/getArticleList")
    void getArticleList(@Query("content") int content,
                        @Query("sortMethod") int sortMethod,
                        @Query("page") int page,
                        @Query("pageSize") int pageSize,
                        Callback<Results> cb);

    public class Results extends BaseResponse{
        /**
         * Count across all pages, which a caller can compare with the entries loaded so far to
         * decide whether another page exists.
         */
        public int total;
        public List<Result> articles;
        public class Result{
            public long articleId;
            public String title;
            public String subtitle;
            public int scanNum;
            public int collectNum;
            public int commentNum;
            public int loveNum;
            public String miniImgUrl;
        }
    }
}
