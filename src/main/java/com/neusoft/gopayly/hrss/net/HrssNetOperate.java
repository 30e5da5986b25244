/*
 * Declares the Retrofit call that posts a XinXiangRequest body and delivers the SiExtEntity result
 * asynchronously through an NCallback.
 */
package com.neusoft.gopayly.hrss.net;

import com.neusoft.gopayly.base.net.NCallback;
import com.neusoft.gopayly.hrss.data.SiExtEntity;
import com.neusoft.gopayly.hrss.data.XinXiangRequest;

import retrofit.http.Body;
import retrofit.http.POST;

public interface HrssNetOperate {

    /**
     * 个人参保基本信息
     */
    @POST("/hrss/querybase")
    void queryBase(@Body XinXiangRequest request, NCallback<SiExtEntity> callback);
}
