/*
 * Retrofit GET that deletes a comment by commentId, the id each GetCommentListApi entry carries;
 * the result adds nothing.
 */
package com.lorvitor.teacher.api.learn;

import com.lorvitor.teacher.base.BaseResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface DeleteOneCommentApi {
    @GET("/xiaogu/article/deleteOneComment")
    void deleteOneComment(@Query("commentId") long commentId, Callback<Results> cb);

    class Results extends BaseResponse {

    }
}
