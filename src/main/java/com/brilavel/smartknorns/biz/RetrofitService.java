package com.brilavel.smartknorns.biz;

import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.RetrofitUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * HTTP services of the cloud, called through Retrofit.
 */
public interface RetrofitService {

    /**
     * The camera cloud takes a JSON request whose header names the API, e.g. "upLoadReportSN".
     */
    interface XiongmaiService {
        @POST(".")
        Call<ResponseBody> request(@Body RequestBody body);
    }

    class RetrofitServiceImp {

        public static class XiongmaiServiceImpl {
            /**
             * The host is read through CommonMap's address setting.
             */
            private static final String BASE_URL = "http://" + CommonMap.address("camera-cloud.example") + "/";
            private static XiongmaiServiceImpl instance;

            public static synchronized XiongmaiServiceImpl getInstance() {
                if (instance == null) {
                    instance = new XiongmaiServiceImpl();
                }
                return instance;
            }

            /**
             * Reports the serial numbers of the user's cameras; the answer comes to callback.
             */
            public void reportCameraSNs(String json, Callback<ResponseBody> callback) {
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                RetrofitUtil.getRetrofitNew(BASE_URL).create(XiongmaiService.class).request(body).enqueue(callback);
            }
        }
    }
}
