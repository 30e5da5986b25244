/*
 * A plain Serializable pair of strings, belongTime and amount, each with a getter and setter and
 * null until set. ReceiptDetailAdapter shows both as text.
 */
package com.neusoft.gopayly.siquery.data;

import java.io.Serializable;

/**
 * 到账明细: the period an amount belongs to.
 */
public class BelongTimeContent implements Serializable {

    private String belongTime;
    private String amount;

    public String getBelongTime() {
        return belongTime;
    }

    public void setBelongTime(String belongTime) {
        this.belongTime = belongTime;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
