package com.fennolor.fastscreen.tv.api;

import com.fennolor.fastscreen.tv.request.AppLaunchRequest;
import com.fennolor.fastscreen.tv.request.ExitCastRequest;
import com.fennolor.fastscreen.tv.request.StartCastRequest;
import com.fennolor.fastscreen.tv.response.BaseResponse;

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
