/*
 * Reports one user-function mark to a remote statistics endpoint. The constructor fixes the URL as
 * MarkUriInfo.host plus addUserFuntionMark. doInBackground copies the eight mark fields into
 * query-string parameters and hands them to xUtils for a POST.
 */
package com.fennolor.fastscreen.tv.thread;

import android.os.AsyncTask;

import com.fennolor.fastscreen.tv.entity.MarkUriInfo;
import com.fennolor.fastscreen.tv.entity.UserFuntionMark;
import com.scbc.SLog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SendUserMarkAsyncTask extends AsyncTask<String, String, String> {
    private final static String TAG = SendUserMarkAsyncTask.class.getSimpleName();
    protected UserFuntionMark mark;
    protected String uri;

    public SendUserMarkAsyncTask(UserFuntionMark mark) {
        this.mark = mark;
        this.uri = MarkUriInfo.host + MarkUriInfo.addUserFuntionMark;
        SLog.d(TAG, uri);
    }

    @Override
    protected String doInBackground(String... params) {
        RequestParams requestParams = new RequestParams(uri);
        requestParams.addQueryStringParameter("media_type", mark.getMedia_type());
        requestParams.addQueryStringParameter("media_name", mark.getMedia_name());
        requestParams.addQueryStringParameter("media_url", mark.getMedia_url());
        requestParams.addQueryStringParameter("media_size", mark.getMedia_size());
        requestParams.addQueryStringParameter("device_type", mark.getDevice_type());
        requestParams.addQueryStringParameter("device_id", mark.getDevice_id());
        requestParams.addQueryStringParameter("app_version", mark.getApp_version());
        requestParams.addQueryStringParameter("media_source", mark.getMedia_source());
        SLog.i(TAG, requestParams.toString());
        // x.http().post is asynchronous, so doInBackground returns null before the server answers;
        // the outcome is only logged in onSuccess or onError, and onPostExecute always receives
        // null.
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SLog.d(TAG, s);
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                SLog.d(TAG, throwable);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
        return null;
    }

    /**
     * These lifecycle overrides only call through to AsyncTask.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
