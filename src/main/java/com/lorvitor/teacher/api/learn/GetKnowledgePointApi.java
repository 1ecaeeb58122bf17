/*
 * Given a conceptId, such as those listed by GetBookConceptApi, this Retrofit GET returns a list
 * of knowledge points, each titled and holding summaries of its articles.
 */
package com.lorvitor.teacher.api.learn;

import com.lorvitor.teacher.base.BaseResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetKnowledgePointApi {
    @GET("/xiaogu/article/getKnowledgePoint/")
    void getKnowledgePoint(@Query("conceptId") long conceptId,Callback<List<Results>> cb);

    public class Results extends BaseResponse{
        public String knowledgePointTitle;
        public List<Result> articles;

        /**
         * Same summary fields as the entries of GetArticleListApi and GetCollectionApi, declared
         * as a separate type.
         */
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
