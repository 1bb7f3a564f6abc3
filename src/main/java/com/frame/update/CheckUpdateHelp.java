/*
 * Checks for an app update. check fetches a JSON document with OkHttp, and its callback passes the
 * body to checkVersion, which reads the first app_info entry. When the server's version name
 * differs from the installed one and its version code is not lower, checkVersion starts
 * SCBCUpdateDialogActivity with the APK URL, release notes and version name. It also stores the
 * forced-update flag in UpdateConfig.isFroceUpdate, which the dialog reads to hide its cancel
 * button, and the listener then gets onSuccess with the raw body even when no dialog was shown.
 */
package com.frame.update;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.frame.H;
import com.frame.common.utils.LogUtil;
import com.frame.http.OkHttpUtils;
import com.frame.update.listener.Response;
import com.frame.update.utils.AppUtils;

import java.io.IOException;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateHelp {

    private static void checkVersion(String result, Response<String> listener) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("@code");
            // Any other "@code" value is only logged and reports nothing to the listener from this
            // method.
            if ("200".equals(code)) {
                JSONObject appInfo = (JSONObject) jsonObject.getJSONArray("app_info").get(0);
                String app_url = appInfo.getString("app_url");
                String app_versions = appInfo.getString("app_versions");
                String app_briefintroduction = appInfo.getString("app_briefintroduction");

                int app_version_core = appInfo.getInt("app_version_core");
                // The flag is set before the version comparison, so it is updated even when no
                // dialog opens.
                UpdateConfig.isFroceUpdate = appInfo.getBoolean("is_froce_update");

                PackageInfo packageInfo = AppUtils.getVersionCode(H.app());
                Pattern pattern = Pattern.compile("[a-zA-z]+://[^\\s]+\\.apk", Pattern.CASE_INSENSITIVE);
                // Example: installed 1.2 with code 12 against server 1.3 with code 13 opens the
                // dialog; server 1.3 with code 11 does not, and a server name equal to the
                // installed name never does.
                if (packageInfo != null
                        && !app_versions.equals(packageInfo.versionName)
                        && app_version_core >= packageInfo.versionCode) {
                    if (pattern.matcher(app_url).matches()) {
                        Intent intent = new Intent(H.app(), SCBCUpdateDialogActivity.class);
                        intent.putExtra(SCBCUpdateDialogActivity.APK_URL, app_url);
                        intent.putExtra(SCBCUpdateDialogActivity.UPDATE_RECORD, app_briefintroduction);
                        intent.putExtra(SCBCUpdateDialogActivity.UPDATE_VERSION, app_versions);
                        // NEW_TASK is required because the activity is started from the
                        // application context rather than an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        H.app().startActivity(intent);

                    } else {
                        LogUtil.v("APK下载地址不合法");
                    }
                }

            } else {
                LogUtil.v("网络请求异常");
            }

        } catch (JSONException e) {
            // A missing key or malformed JSON reports an error, yet check still calls onSuccess
            // afterwards.
            listener.onError("没有获取到下载地址");
            e.printStackTrace();
        }
    }

    public static void check(String url, final Response<String> listener) {
        OkHttpClient okHttpClient = OkHttpUtils.getInstance().getOkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
             listener.onError("请求出错");
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // The body is read whatever the HTTP status is; this method has no separate branch
                // for a failed status.
                String result = response.body().string();
                checkVersion(result,listener);
                listener.onSuccess(result);
            }
        });
    }

}
