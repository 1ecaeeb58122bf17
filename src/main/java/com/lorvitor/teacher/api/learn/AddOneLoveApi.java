/*
 * Retrofit GET that adds one love to an article and gets a loveNum count back in the result.
 */
package com.lorvitor.teacher.api.learn;

import com.lorvitor.teacher.base.BaseResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface AddOneLoveApi {
    @GET("/xiaogu/article/addOneLove")
    void addOneLove(@Query("articleId") long articleId, Callback<Results> cb);

    class Results extends BaseResponse{
        public int loveNum;
    }
}
