/*
 * An OkHttp interceptor that copies fixed headers from its Builder onto every request. It then
 * reads the request body as text, takes the value of its "timeKey" field and sends the upper-case
 * MD5 of that value in a "Key" header. The request goes on with its original method and body.
 * Builder fills the header map of the single instance that build() returns, so headers added after
 * build() still reach that interceptor.
 */
package com.apps.airplay.api;

import android.text.TextUtils;
import android.util.Log;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.MD5;

public class HttpCommonInterceptor implements Interceptor {

    //设置请求头参数，用于加到请求头
    private Map<String, String> mHeaderParamsMap = new HashMap<>();

    private final static String TAG = "HttpCommonInterceptor";

    /**
     * 添加公共请求头，并以请求体中 "timeKey" 的 MD5 作为 "Key" 请求头
     *
     * @param chain 当前请求和响应的一系列信息
     * @throws IOException
     */
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Log.d(TAG, "add common params");
        Request originalRequest = chain.request();
        Request.Builder newRequestBuilder = originalRequest.newBuilder();

        RequestBody requestBody = originalRequest.body();

        if (mHeaderParamsMap.size() > 0) {
            for (Map.Entry<String, String> stringStringEntry : mHeaderParamsMap.entrySet()) {
                newRequestBuilder.header(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
        }

        String body = "";
        String timeKey = "";
        try {
            Buffer buffer = new Buffer();
            // The body is copied into a separate Buffer so it can be read as text, and the request
            // still forwards originalRequest.body().
            requestBody.writeTo(buffer);
            Charset charset = Charset.forName("UTF-8");
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                // If the content type names no charset, UTF-8 is used.
                charset = contentType.charset(Charset.forName("UTF-8"));
            }

            body = buffer.readString(charset);
            Log.e(TAG, "body =" + body);

            if (!TextUtils.isEmpty(body)) {
                int start = body.indexOf("\"timeKey\"");
                // Takes 24 characters starting at the opening quote of "timeKey" and strips the
                // 11-character prefix, which leaves 13. For {"timeKey":"1234567890123"}, start is
                // 1, the slice is "timeKey":"1234567890123 and timeKey becomes 1234567890123.
                // Longer values are cut, and shorter ones keep the closing quote and whatever
                // follows it.
                timeKey = (body.substring(start, start + 24)).replace("\"timeKey\":\"", "");
                Log.e(TAG, "timeKey =" + timeKey);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        newRequestBuilder.method(originalRequest.method(), originalRequest.body());
        // The Key header is set on every request, also when the body was empty and timeKey stayed
        // empty.
        newRequestBuilder.header("Key", MD5.md5(timeKey).toUpperCase());


        return chain.proceed(newRequestBuilder.build());
    }


    public static class Builder {
        HttpCommonInterceptor mHttpCommonInterceptor;

        public Builder() {
            mHttpCommonInterceptor = new HttpCommonInterceptor();
        }

        //添加参数
        public Builder addHeaderParams(String key, String value) {
            mHttpCommonInterceptor.mHeaderParamsMap.put(key, value);
            return this;
        }

        public Builder addHeaderParams(String key, int value) {
            return addHeaderParams(key, String.valueOf(value));
        }

        public Builder addHeaderParams(String key, float value) {
            return addHeaderParams(key, String.valueOf(value));
        }

        public Builder addHeaderParams(String key, long value) {
            return addHeaderParams(key, String.valueOf(value));
        }

        public Builder addHeaderParams(String key, double value) {
            return addHeaderParams(key, String.valueOf(value));
        }

        public HttpCommonInterceptor build() {
            return mHttpCommonInterceptor;
        }
    }
}
