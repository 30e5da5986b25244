package com.panku.pksdk.api;

/**
 * Stand-in (stubs/): the result callback of the e-social-security-card SDK, with the members the
 * app calls.
 */
public interface DataCallBack {

    void onPKSDKError(String error);

    void onPKSDKResult(String result);
}
