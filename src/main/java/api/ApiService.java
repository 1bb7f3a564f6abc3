/*
 * Declares the two cast reports as JSON POST calls whose answers arrive as Observables of
 * ReportResponse.
 */
package api;

import core.net.http.report.response.ReportResponse;
import io.reactivex.Observable;
import request.ExitCastRequest2;
import request.StartCastRequest2;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The cast reports the players send.
 */
public interface ApiService {
    /**
     * The leading / makes this path replace the base URL's path, so only the base URL's host is
     * kept.
     */
    @POST("/FastCastEvent/startCast")
    Observable<ReportResponse> startCast(@Body StartCastRequest2 request);

    @POST("/FastCastEvent/exitCast")
    Observable<ReportResponse> exitCast(@Body ExitCastRequest2 request);
}
