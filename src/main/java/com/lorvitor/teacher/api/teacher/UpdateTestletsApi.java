/*
 * Switches one test in a room between states through an asynchronous Retrofit GET, with the two
 * constants below naming the state values; the reply class adds nothing to the base response
 * fields.
 */
package com.lorvitor.teacher.api.teacher;

import com.lorvitor.teacher.base.BaseResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface UpdateTestletsApi {
    /**
     * 2 and 1 go out unchanged as the state query value.
     */
    public static final int STATE_ACTIVATE = 2;
    public static final int STATE_UNACTIVATE = 1;

    @GET("/xiaogu/room/teacher/updateTestlets/")
    void updateTestlets(@Query("roomNo") int roomNo,
                        @Query("testletsId") long testletsId,
                        @Query("state") int state,
                        Callback<UpdateTestletsResponse> callback);

    public class UpdateTestletsResponse extends BaseResponse {
    }

}
