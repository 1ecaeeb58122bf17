/*
 * Retrofit GET that adds an article to a user's collection; the callback's result type adds no
 * fields to the base response.
 */
package com.lorvitor.teacher.api.learn;

import com.lorvitor.teacher.base.BaseResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface AddOneCollectionApi {
    @GET("/xiaogu/article/addOneCollection")
    void addOneCollection(@Query("articleId") long articleId, @Query("userId") long userId, Callback<Results> cb);

    class Results extends BaseResponse{

    }
}
