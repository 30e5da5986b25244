/*
 * Request body for EcardNetOperate.getChannel, carrying an ID number and a name set through
 * setters.
 */
package com.neusoft.gopayly.ecard.data;

public class IsSignableRequest {

    private String idNumber;
    private String name;

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setName(String name) {
        this.name = name;
    }
}
