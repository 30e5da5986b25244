/*
 * Holds a code and name pair that is set once in the constructor and only read afterwards. It is
 * Serializable, and neither value is checked for null.
 */
package com.neusoft.gopayly.function.account.data;

import java.io.Serializable;

/**
 * The region that certified the user, e.g. 410300 河南洛阳医保.
 */
public class AuthExtra implements Serializable {

    private String code;
    private String name;

    public AuthExtra(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
