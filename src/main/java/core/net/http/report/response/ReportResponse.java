package core.net.http.report.response;

/**
 * The report server's answer, as api.ApiService returns it; it is also the
 * core.base.app.report.response.ReportResponse that other callers observe.
 */
public class ReportResponse extends core.base.app.report.response.ReportResponse {
}
