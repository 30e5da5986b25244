/*
 * Request body for HrssNetOperate.queryBase, holding only personId.
 */
package com.neusoft.gopayly.hrss.data;

public class XinXiangRequest {

    private String personId;

    public void setPersonId(String personId) {
        this.personId = personId;
    }
}
