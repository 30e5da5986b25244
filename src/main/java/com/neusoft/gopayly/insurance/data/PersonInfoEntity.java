/*
 * A Serializable member record, passed between screens as the "personInfoEntity" extra, stored as
 * JSON by InsuranceUtils, and sent to or returned by InsuranceNetOperate. auth and sitype together
 * choose the auth label in the member list. id can be read but has no setter.
 */
package com.neusoft.gopayly.insurance.data;

import com.neusoft.gopayly.ecard.data.ValidRequest;

import java.io.Serializable;

/**
 * A family member of the account (参保人). relation is PersonRelation's ordinal as text, "0" for
 * the account's owner.
 */
public class PersonInfoEntity implements Serializable {

    private String id;
    private String name;
    private String idCardNo;
    private String relation;
    /**
     * False until set. InsuranceListAdapter lets a member be selected only when this is true,
     * unless canSelectUnauthorized is set.
     */
    private boolean auth;
    /**
     * Read only when auth is true, to choose between the certified_si and certified_own labels.
     */
    private boolean sitype;
    private String mgwId;
    /**
     * A primitive, so it is 0 when never set.
     */
    private int cityId;
    /**
     * When non-null, it must itself be Serializable for this entity to serialize.
     */
    private ValidRequest validRequest;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public boolean isSitype() {
        return sitype;
    }

    public void setSitype(boolean sitype) {
        this.sitype = sitype;
    }

    public String getMgwId() {
        return mgwId;
    }

    public void setMgwId(String mgwId) {
        this.mgwId = mgwId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public ValidRequest getValidRequest() {
        return validRequest;
    }

    public void setValidRequest(ValidRequest validRequest) {
        this.validRequest = validRequest;
    }
}
