package core.base.app.report.response;

import com.apps.airplay.response.BaseResponse;

/**
 * The report server's answer (the cast event server's BaseResponse).
 */
public class ReportResponse extends BaseResponse {
}
