package com.brilavel.smartknorns.push.api;

import android.content.Context;

import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.RetrofitUtil;
import com.brilavel.smartknorns.push.api.model.RequestPush;
import com.brilavel.smartknorns.push.api.model.ResponsePush;

import java.util.ArrayList;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;
import rx.Observer;
import rx.schedulers.Schedulers;

/**
 * Registers this phone's push token, saved by the push receivers under "push_info"/"token", for
 * the user's devices on the push server.
 */
public class PushApiOperation {
    /**
     * The host is read through CommonMap's address setting.
     */
    private static final String BASE_URL = "http://" + CommonMap.address("push-server.example") + "/";
    private static PushApiOperation instance;

    interface PushApi {
        @POST("registerPush")
        Observable<ResponsePush> registerPush(@Body RequestPush requestPush);
    }

    public static synchronized PushApiOperation getInstance() {
        if (instance == null) {
            instance = new PushApiOperation();
        }
        return instance;
    }

    /**
     * The request runs on an io thread, and so do the observer's callbacks.
     */
    public void registerPush(Context context, ArrayList<RequestPush.Device> devices, Observer<ResponsePush> observer) {
        RequestPush requestPush = new RequestPush();
        requestPush.platform = "Android";
        requestPush.userName = LocalInfoUtil.getValueFromSP(context, "userinfo", "username");
        requestPush.token = LocalInfoUtil.getValueFromSP(context, "push_info", "token");
        requestPush.devices = devices;
        RetrofitUtil.getRetrofitNew(BASE_URL).create(PushApi.class).registerPush(requestPush)
                .subscribeOn(Schedulers.io())
                .subscribe(observer);
    }
}
