/*
 * Retrofit GET with no parameters that returns the home page as a list of sections, each with its
 * own title, display order, display type and article summaries.
 */
package com.lorvitor.teacher.api.learn;

import com.lorvitor.teacher.base.BaseResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;

public interface GetHomePageApi {
    @GET("/xiaogu/article/getHomePage/")
    void getHomePage(Callback<List<Results>> cb);

    public class Results extends BaseResponse{
        public int content;
        /**
         * Nothing in this type sorts the sections by this value, so the list arrives in whatever
         * order the response gives.
         */
        public int displayOrder;
        public String displayTitle;
        public int displayType; /* 1：hot；2：book concept；3：slideshow；4：banner list */
        public List<Result> articles;
        public class Result{
            public long articleId;
            public String title;
            public String subtitle;
            public int articleType;
            public String articleImgUrl;
            public String miniImgUrl;
            public String outline;
            public String label;
            public String articleOrigin;
            public int scanNum;
        }
    }
}
