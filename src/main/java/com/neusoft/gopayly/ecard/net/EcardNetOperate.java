/*
 * Declares the e-card backend calls for Retrofit: each method POSTs to its path, filling the
 * braces from its @Path arguments and sending any @Body object as the request body, and the
 * decoded reply goes to its NCallback. Every method returns void and takes a callback, so the
 * calls run asynchronously; the unbind call sends no body.
 */
package com.neusoft.gopayly.ecard.net;

import com.neusoft.gopayly.base.net.NCallback;
import com.neusoft.gopayly.ecard.data.ECardSignDto;
import com.neusoft.gopayly.ecard.data.IsSignableRequest;
import com.neusoft.gopayly.ecard.data.IsSignableResponse;
import com.neusoft.gopayly.insurance.data.PersonInfoEntity;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface EcardNetOperate {

    /**
     * 获取签名
     */
    @POST("/ecard/sign/{type}/{appType}")
    void getSign(@Path("type") String type, @Path("appType") String appType, @Body ECardSignDto dto,
                 NCallback<String> callback);

    /**
     * 绑定卡
     */
    @POST("/ecard/bind/{actionType}")
    void bindCardBu(@Path("actionType") String actionType, @Body PersonInfoEntity personInfo,
                    NCallback<PersonInfoEntity> callback);

    /**
     * 解绑卡
     */
    @POST("/ecard/unbind/{id}/{actionType}")
    void unbindCardBu(@Path("id") String id, @Path("actionType") String actionType, NCallback<String> callback);

    /**
     * 是否步医卡
     */
    @POST("/ecard/channel")
    void getChannel(@Body IsSignableRequest request, NCallback<IsSignableResponse> callback);
}
