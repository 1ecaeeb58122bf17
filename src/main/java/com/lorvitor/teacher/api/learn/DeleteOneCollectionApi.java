/*
 * Retrofit GET that removes an article from a user's collection, taking the same articleId and
 * userId as AddOneCollectionApi and returning an empty result.
 */
package com.lorvitor.teacher.api.learn;

import com.lorvitor.teacher.base.BaseResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface DeleteOneCollectionApi {
    @GET("/xiaogu/article/deleteOneCollection")
    void deleteOneCollection(@Query("articleId") long articleId, @Query("userId") long userId, Callback<Results> cb);

    class Results extends BaseResponse {

    }
}
