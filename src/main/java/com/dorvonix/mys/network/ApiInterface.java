/*
 * Each public method takes a request and a Subscriber, picks one ApiService endpoint and passes
 * both to call(). The Retrofit service is built on first use and then shared by every method.
 * call() unwraps the envelope, runs the request on the IO scheduler and delivers the result on the
 * main thread. Adding an endpoint means one ApiService method plus one pass-through method here.
 */
package com.dorvonix.mys.network;

import com.dorvonix.mys.App;
import com.dorvonix.mys.R;
import com.dorvonix.mys.network.bean.KefuInfo;
import com.dorvonix.mys.network.bean.OtherInfo;
import com.dorvonix.mys.network.bean.RechargeAccountInfo;
import com.dorvonix.mys.network.bean.RechargeTipInfo;
import com.dorvonix.mys.network.request.AccountListRequest;
import com.dorvonix.mys.network.request.BaseRequest;
import com.dorvonix.mys.network.request.OtherInfoRequest;
import com.dorvonix.mys.network.request.RechargeOfflineRequest;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 服务器接口。请求以 JSON 发出，服务器统一返回 {"code":0,"msg":"...","data":...}；
 * code 不为 0 时 msg 是拒绝的原因，交给 onError。地址见 res/values 的 api_base_url。
 */
public class ApiInterface {

    /**
     * Gson fills these fields by name from the response body; the type of data comes from the
     * generic type each endpoint declares.
     */
    static class HttpResult<T> {
        int code;
        String msg;
        T data;
    }

    /**
     * Retrofit builds this interface's implementation; relative paths resolve against the base
     * URL.
     */
    interface ApiService {
        @POST("api/rechargeTip")
        Observable<HttpResult<RechargeTipInfo>> getRechargeTip(@Body BaseRequest req);

        @POST("api/accountList")
        Observable<HttpResult<List<RechargeAccountInfo>>> getAccountList(@Body AccountListRequest req);

        @POST("api/kefuInfo")
        Observable<HttpResult<KefuInfo>> getKefuInfo(@Body BaseRequest req);

        @POST("api/otherInfo")
        Observable<HttpResult<OtherInfo>> getOtherInfo(@Body OtherInfoRequest req);

        @Multipart
        @POST
        Observable<HttpResult<String>> uploadFile(@Url String url, @Part MultipartBody.Part file, @Part("userId") RequestBody userId);

        @POST("api/rechargeOffline")
        Observable<HttpResult<String>> rechargeOffline(@Body RechargeOfflineRequest req);
    }

    /**
     * Created on first use by service() and reused for every later call.
     */
    private static ApiService service;

    /**
     * Synchronized, so two threads racing on the first call build only one service. App.onCreate
     * must have run first, because the base URL is read through App.getInstance().
     */
    private static synchronized ApiService service() {
        if (service == null) {
            service = new Retrofit.Builder()
                    .baseUrl(App.getInstance().getString(R.string.api_base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return service;
    }

    /**
     * Only code 0 counts as success. For example, {code:1,msg:"busy"} becomes a RuntimeException
     * with message "busy" that reaches subscriber.onError, while code 0 passes data on unchanged.
     */
    private static <T> void call(Observable<HttpResult<T>> observable, Subscriber<T> subscriber) {
        // subscribeOn(Schedulers.io()) runs the HTTP call and this mapping off the main thread,
        // and observeOn(mainThread) delivers every callback on the main thread, so subscribers may
        // touch views.
        observable.map(new Func1<HttpResult<T>, T>() {
            @Override
            public T call(HttpResult<T> result) {
                if (result.code != 0) {
                    throw new RuntimeException(result.msg);
                }
                return result.data;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public static void getRechargeTip(BaseRequest req, Subscriber<RechargeTipInfo> subscriber) {
        call(service().getRechargeTip(req), subscriber);
    }

    public static void getAccountList(AccountListRequest req, Subscriber<List<RechargeAccountInfo>> subscriber) {
        call(service().getAccountList(req), subscriber);
    }

    public static void getKefuInfo(BaseRequest req, Subscriber<KefuInfo> subscriber) {
        call(service().getKefuInfo(req), subscriber);
    }

    public static void getUploadHost(OtherInfoRequest req, Subscriber<OtherInfo> subscriber) {
        call(service().getOtherInfo(req), subscriber);
    }

    /**
     * url is the complete upload address; on success the subscriber receives the data string from
     * the reply.
     */
    public static void uploadFile1(String url, MultipartBody.Part file, RequestBody userId, Subscriber<String> subscriber) {
        call(service().uploadFile(url, file, userId), subscriber);
    }

    public static void rechargeOffline(RechargeOfflineRequest req, Subscriber<String> subscriber) {
        call(service().rechargeOffline(req), subscriber);
    }
}
