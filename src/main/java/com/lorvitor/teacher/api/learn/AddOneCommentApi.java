/*
 * Retrofit POST that sends a comment as the JSON request body and receives a single comment-list
 * entry, the type GetCommentListApi uses, as its reply.
 */
package com.lorvitor.teacher.api.learn;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface AddOneCommentApi {
    @POST("/xiaogu/article/addOneComment/")
    void postJson(@Body Comment comment, Callback<GetCommentListApi.Results.Result> cb);

    class Comment {
        public static final int COMMENT_TYPE_DIRECT = 1;
        public static final int COMMENT_TYPE_TO_SOMEONE = 2;

        public long articleId;
        public long userId;
        /**
         * Expected to hold COMMENT_TYPE_DIRECT or COMMENT_TYPE_TO_SOMEONE, but the constructor
         * stores any int without checking it.
         */
        public int commentType;
        public String content;
        public long responseUserId;

        public Comment(long articleId, long userId, int commentType, String content, long responseUserId){
            this.articleId = articleId;
            this.userId = userId;
            this.commentType  =commentType;
            this.content = content;
            this.responseUserId = responseUserId;
        }
    }
}
