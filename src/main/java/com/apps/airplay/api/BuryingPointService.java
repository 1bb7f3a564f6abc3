package com.apps.airplay.api;

import com.apps.airplay.request.AppLaunchRequest;
import com.apps.airplay.request.ExitCastRequest;
import com.apps.airplay.request.StartCastRequest;
import com.apps.airplay.response.BaseResponse;

import d.a.e_2;

import retrofit2.q.a_2;
import retrofit2.q.l;

/**
 * Paths resolve against the base URL set in NetWorkManager.init; the interceptor hashes each
 * body's timeKey into a Key header.
 */
public interface BuryingPointService {

    @l("/FastCastEvent/appLaunch")
    e_2<BaseResponse> appLaunch(@a_2 AppLaunchRequest request);

    @l("/FastCastEvent/startCast")
    e_2<BaseResponse> startCast(@a_2 StartCastRequest request);

    @l("/FastCastEvent/exitCast")
    e_2<BaseResponse> exitCast(@a_2 ExitCastRequest request);

}
