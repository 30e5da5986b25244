/*
 * Serializable holder for one personal-account transfer record. It carries a change type, a change
 * time, a summed amount and a list of BelongTimeContent entries, each exposed through a plain
 * getter and setter pair with no checks or conversion.
 */
package com.neusoft.gopayly.siquery.data;

import java.io.Serializable;
import java.util.List;

/**
 * 个人账户到账记录: changeTime as yyyyMMdd.
 */
public class SIAccountTransferDTO implements Serializable {

    private String changeType;
    private String changeTime;
    /**
     * The sum is kept as the string it arrived as, so no rounding or arithmetic happens here.
     */
    private String changeAmountSum;
    private List<BelongTimeContent> belongTimeContents;

    public String getChangeType() {
        return changeType;
    }

    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }

    public String getChangeTime() {
        return changeTime;
    }

    public void setChangeTime(String changeTime) {
        this.changeTime = changeTime;
    }

    public String getChangeAmountSum() {
        return changeAmountSum;
    }

    public void setChangeAmountSum(String changeAmountSum) {
        this.changeAmountSum = changeAmountSum;
    }

    public List<BelongTimeContent> getBelongTimeContents() {
        return belongTimeContents;
    }

    public void setBelongTimeContents(List<BelongTimeContent> belongTimeContents) {
        // Stores the caller's list reference itself, so later changes to that list show through
        // the getter; the field stays null until this is called.
        this.belongTimeContents = belongTimeContents;
    }
}
