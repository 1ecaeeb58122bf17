/*
 * Counterpart of AddOneLoveApi: a Retrofit GET that removes one love from an article and reports a
 * loveNum count back.
 */
package com.lorvitor.teacher.api.learn;

import com.lorvitor.teacher.base.BaseResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface DeleteOneLoveApi {
    @GET("/xiaogu/article/deleteOneLove")
    void deleteOneLove(@Query("articleId") long articleId, Callback<Results> cb);

    class Results extends BaseResponse {
        public int loveNum;
    }
}
