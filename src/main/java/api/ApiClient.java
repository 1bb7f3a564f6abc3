/*
 * Builds a Retrofit ApiService for the cast event server on every call. All services share one
 * OkHttpClient, read JSON bodies with Gson and return RxJava 2 Observables.
 */
package api;

import com.fennolor.fastscreen.tv.R;
import com.structure.androidlib.frame.activity.AbstractBaseApplication;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the ApiService for the cast event server.
 */
public class ApiClient {
    /** The cast event server: a setting (res/values/backend.xml). */
    public static String baseUrl = AbstractBaseApplication.appContext.getString(R.string.cast_event_host);
    /**
     * Every service built shares this one client, and with it one connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static ApiService getApiService() {
        // baseUrl is read on each call, so a changed value reaches only services built after the
        // change; Retrofit rejects a base URL whose path doesn't end in /.
        return new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
