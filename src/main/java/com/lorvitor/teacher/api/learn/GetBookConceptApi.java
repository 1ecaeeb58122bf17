/*
 * Retrofit GET with no parameters whose callback receives a list, one entry per book, each with a
 * title and the ids and titles of its concepts.
 */
package com.lorvitor.teacher.api.learn;

import com.lorvitor.teacher.base.BaseResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;

public interface GetBookConceptApi {
    @GET("/xiaogu/article/getBookConcept")
    void getBookConcept(Callback<List<Results>> cb);

    public class Results extends BaseResponse{
        public String bookTitle;
        public List<Result> concepts;

        public class Result{
            public long conceptId;
            public String conceptTitle;
        }
    }
}
