/*
 * Pages through the articles a user has collected with a Retrofit GET, using the same page and
 * pageSize scheme and the same summary fields as GetArticleListApi.
 */
package com.lorvitor.teacher.api.learn;

import com.lorvitor.teacher.base.BaseResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetCollectionApi {
    @GET("/xiaogu/article/getCollection")
    void getCollection(@Query("userId") long userId, @Query("page") int page, @Query("pageSize") int pageSize, Callback<Results> cb);

    public class Results extends BaseResponse{
        /**
         * Total across all pages, not the size of articles.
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
