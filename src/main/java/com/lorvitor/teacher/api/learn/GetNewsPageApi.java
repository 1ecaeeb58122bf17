/*
 * Retrofit GET with no parameters that returns the news page as a list of sections, laid out field
 * for field like GetHomePageApi's sections but with its own meaning for displayType.
 */
package com.lorvitor.teacher.api.learn;

import com.lorvitor.teacher.base.BaseResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;

public interface GetNewsPageApi {
    @GET("/xiaogu/article/getNewsPage/")
    void getNewsPage(Callback<List<Results>> cb);

    public class Results extends BaseResponse{
        public int content;
        public int displayOrder;
        public String displayTitle;
        public int displayType; /* 1：热读；2：翻开新书；3：头条推荐；4：最新资讯 */
        public List<Result> articles;
        /**
         * Non-static inner class, like the other result entries, so each instance is tied to an
         * enclosing Results object.
         */
        public class Result{
            public long articleId;
            public String title;
            public String subtitle;
            public int articleType; /* 1：文章；2：图片 */
            public String articleImgUrl;
            public String miniImgUrl;
            public String outline;
            public String label;
            public String articleOrigin;
            public int scanNum;
        }
    }
}
