/*
 * Builds Retrofit instances whose base URL comes from HttpUtil.local. getRetrofitNew caches one
 * instance per URL string in a lazily created static map. Each cached instance logs full bodies,
 * has a 30-second connect timeout, and uses Gson and RxJava adapters. release empties the cache so
 * the next call rebuilds from scratch. getRetrofit builds a fresh bare instance on every call and
 * caches nothing.
 */
package com.brilavel.smartknorns.commonutil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtil {
    private static Map<String, Retrofit> mRetrofits;
    public static Retrofit getRetrofitNew(String strUrl) {
        if (mRetrofits == null) {
            mRetrofits = new HashMap<>();
        }
        // The cache key is the raw strUrl, not the URL that HttpUtil.local returns.
        Retrofit mRetrofit = mRetrofits.get(strUrl);
        if (mRetrofit == null) {
            HttpLoggingInterceptor  httpLoggingInterceptor= new HttpLoggingInterceptor();
            // BODY level logs headers and full bodies; added as a network interceptor, it sees the
            // requests as sent on the wire.
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .addNetworkInterceptor(httpLoggingInterceptor)
                    .build();
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(HttpUtil.local(strUrl)) // 设置远程地址
                    .addConverterFactory(GsonConverterFactory.create()) //GSON解析
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(client)
                    .build();
            mRetrofits.put(strUrl, mRetrofit);
        }
        return mRetrofit;
    }

    public static void release() {
        if (mRetrofits != null) {
            mRetrofits.clear();
        }
        // Dropping the map means the next getRetrofitNew call creates a new map and builds new
        // instances.
        mRetrofits = null;
    }

    /**
     * It has no converter or call adapter factory, so interfaces built from it are limited to
     * Retrofit's built-in types such as ResponseBody and Call.
     */
    public static Retrofit getRetrofit(String strUrl) {

        OkHttpClient client = new OkHttpClient.Builder()
                .build();
        return new Retrofit.Builder()
                .baseUrl(HttpUtil.local(strUrl)) // 设置远程地址
                .client(client)
                .build();
    }
}
