/*
 * Declares the Retrofit calls for family members: list, auth status by ID number, member limit and
 * add. Each returns void and delivers its result through an NCallback. @Path puts idCardNo into
 * the URL.
 */
package com.neusoft.gopayly.insurance.net;

import com.neusoft.gopayly.base.net.NCallback;
import com.neusoft.gopayly.insurance.data.PersonInfoEntity;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface InsuranceNetOperate {

    /**
     * 当前账户的家庭成员
     */
    @GET("/insurance/list")
    void getList(NCallback<List<PersonInfoEntity>> callback);

    /**
     * 身份证号已激活的记录, 未激活时为空
     */
    @GET("/insurance/authstatus/{idCardNo}")
    void getAuthStatus(@Path("idCardNo") String idCardNo, NCallback<PersonInfoEntity> callback);

    /**
     * 家庭成员的最大数量
     */
    @GET("/insurance/maxnum")
    void getInsuranceMaxNum(NCallback<Integer> callback);

    /**
     * 添加家庭成员, 返回添加后的成员
     */
    @POST("/insurance/add")
    void add(@Body PersonInfoEntity personInfo, NCallback<PersonInfoEntity> callback);
}
