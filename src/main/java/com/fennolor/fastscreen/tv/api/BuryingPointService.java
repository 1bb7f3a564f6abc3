/*
 * Retrofit interface for the cast event endpoints: each method POSTs its request object as the
 * JSON body to a path under the base URL set in NetWorkManager, and emits the parsed BaseResponse
 * as an RxJava Observable.
 */
package com.fennolor.fastscreen.tv.api;

import com.apps.airplay.request.AppLaunchRequest;
import com.apps.airplay.request.ExitCastRequest;
import com.apps.airplay.request.StartCastRequest;
import com.apps.airplay.response.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BuryingPointService {

    @POST("/FastCastEvent/startCast")
    Observable<BaseResponse> startCast(@Body StartCastRequest requestBody);

    @POST("/FastCastEvent/exitCast")
    Observable<BaseResponse> exitCast(@Body ExitCastRequest requestBody);

    @POST("/FastCastEvent/appLaunch")
    Observable<BaseResponse> appLaunch(@Body AppLaunchRequest requestBody);
}
