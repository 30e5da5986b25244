/*
 * Read-only pair of a sign number and an action type; it has getters but no setters.
 */
package com.neusoft.gopayly.ecard.data;

/**
 * 电子社保卡SDK的返回结果
 */
public class EsscResultData {

    private String signNo;
    private String actionType;

    public String getSignNo() {
        return signNo;
    }

    public String getActionType() {
        return actionType;
    }
}
