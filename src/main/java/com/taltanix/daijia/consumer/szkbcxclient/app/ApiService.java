/*
 * Retrofit declarations for the server's member, notice and order endpoints. Each method returns
 * nothing and hands the raw ApiResult envelope to its Callback, which Retrofit on Android calls on
 * the main thread; callers check code and decode data themselves. Form-encoded methods send their
 * fields as a POST body, and GET methods send query parameters.
 */
package com.taltanix.daijia.consumer.szkbcxclient.app;

import com.taltanix.daijia.consumer.szkbcxclient.params.ApiResult;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * 服务器接口
 */
public interface ApiService {

    /*绑定个推 ClientID*/
    @FormUrlEncoded
    @POST("/api/member/bindDevice")
    void bindDevice(@Field("phone") String phone, @Field("deviceType") String deviceType,
                    @Field("cid") String cid, @Field("appKey") String appKey,
                    @Field("timestamp") String timestamp, @Field("token") String token,
                    Callback<ApiResult> callback);

    /**
     * Login sends only the phone number; the code in the reply decides whether it succeeded.
     */
    @FormUrlEncoded
    @POST("/api/member/login")
    void login(@Field("phone") String phone, Callback<ApiResult> callback);

    /*账户明细*/
    @GET("/api/member/account")
    void queryAccount(@Query("phone") String phone, @Query("page") String page, Callback<ApiResult> callback);

    /*消息通知*/
    @GET("/api/notice/page")
    void pageNotice(@Query("page") int page, Callback<ApiResult> callback);

    /**
     * Price is asked per service type, and MapActivity passes the displayed text of the selected
     * type.
     */
    @GET("/api/order/price")
    void getPrice(@Query("serviceType") String serviceType, Callback<ApiResult> callback);

    /*下单*/
    @FormUrlEncoded
    @POST("/api/order/create")
    void createOrder(@Field("phone") String phone, @Field("contact") String contact,
                     @Field("serviceType") String serviceType, @Field("time") String time,
                     @Field("banci") String banci, Callback<ApiResult> callback);

    /**
     * Orders are filtered by phone and service type and paged by an int index.
     */
    @GET("/api/order/page")
    void pageOrder(@Query("phone") String phone, @Query("serviceType") String serviceType,
                   @Query("page") int page, Callback<ApiResult> callback);
}
