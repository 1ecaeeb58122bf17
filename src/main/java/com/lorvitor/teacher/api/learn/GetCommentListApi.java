/*
 * Fetches one page of comments on an article with a Retrofit GET; each entry carries the commentId
 * DeleteOneCommentApi takes, and its type doubles as AddOneCommentApi's reply type.
 */
package com.lorvitor.teacher.api.learn;

import com.lorvitor.teacher.base.BaseResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetCommentListApi {
    @GET("/xiaogu/article/getCommentList")
    void getCommentList(@Query("articleId") long articleId,
                        @Query("page") int page,
                        @Query("pageSize") int pageSize,
                        Callback<Results> cb);

    public class Results extends BaseResponse {
        public int total;
        public List<Result> comments;
        /**
         * Extends BaseResponse, which lets it serve directly as the callback type of
         * AddOneCommentApi as well as a list item here.
         */
        public class Result extends BaseResponse{
            public long userId;
            public String userName;
            public String userImgUrl;
            public String commentTime;
            public long commentId;
            public String commentContent;
            public String responseUserName;
            public int commentType;
        }
    }
}
