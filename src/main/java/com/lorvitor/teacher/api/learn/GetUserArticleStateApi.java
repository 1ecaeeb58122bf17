/*
 * Retrofit GET reporting whether a given user has collected a given article, the state
 * AddOneCollectionApi and DeleteOneCollectionApi act on.
 */
package com.lorvitor.teacher.api.learn;

import com.lorvitor.teacher.base.BaseResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GetUserArticleStateApi {
    @GET("/xiaogu/article/getUserArticleState")
    void getUserArticleState(@Query("articleId") long articleId, @Query("userId") long userId, Callback<Results> cb);

    class Results extends BaseResponse{
        public int isCollected; /* 0：没收藏；1：有收藏 */
    }
}
