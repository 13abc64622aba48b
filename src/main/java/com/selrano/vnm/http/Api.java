/*
 * Builds one shared Retrofit client for ApiService on first use and hands it out through a
 * holder-class singleton. getApiService creates an OkHttp client with logging and timeouts, then a
 * Retrofit proxy bound to ApiService.IP with Gson conversion. Later calls reuse that proxy.
 */
package com.selrano.vnm.http;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Api {

    private static ApiService apiService;
    /**
     * Timeouts are in seconds and are applied in init: 20 to connect, 15 per read and 30 per
     * write.
     */
    private static final int CONNECT_TIMEOUT = 20;
    private static final int READ_TIMEOUT = 15;
    private static final int WRITE_TIMEOUT = 30;

    private static class Holder {
        /**
         * Created when Holder is first loaded, which happens on the first getInstance call.
         */
        private static Api instance = new Api();
    }

    public static Api getInstance() {
        return Holder.instance;
    }

    public ApiService getApiService() {
        if(apiService==null){
            init();
        }
        return apiService;
    }

    private void init() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(
                new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        Log.d("RetrofitLog", "retrofitBack = " + message);
                    }
                });

        // 只记录请求行和响应状态，避免把密码等请求内容写进日志
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient mOkHttpClient = new OkHttpClient
                .Builder()
                .addInterceptor(httpLoggingInterceptor)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .build();

        // Relative paths in the ApiService annotations resolve against IP, so IP needs the
        // trailing slash that its default value has.
        apiService = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(ApiService.IP)
                .client(mOkHttpClient)
                .build()
                .create(ApiService.class);
    }
}
