/*
 * Reply to getChannel; signable is false unless it is set.
 */
package com.neusoft.gopayly.ecard.data;

public class IsSignableResponse {

    private boolean signable;

    public boolean getSignable() {
        return signable;
    }
}
