/*
 * Retrofit API for three POST endpoints that report app launch, cast start and cast exit, each
 * sending a request object as the body and returning an RxJava Observable of the common response.
 */
package com.apps.airplay.api;

import com.apps.airplay.request.AppLaunchRequest;
import com.apps.airplay.request.ExitCastRequest;
import com.apps.airplay.request.StartCastRequest;
import com.apps.airplay.response.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BuryingPointService {

    @POST("/FastCastEvent/appLaunch")
    Observable<BaseResponse> appLaunch(@Body AppLaunchRequest request);

    @POST("/FastCastEvent/startCast")
    Observable<BaseResponse> startCast(@Body StartCastRequest request);

    @POST("/FastCastEvent/exitCast")
    Observable<BaseResponse> exitCast(@Body ExitCastRequest request);

}
