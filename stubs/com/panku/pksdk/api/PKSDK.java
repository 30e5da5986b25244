package com.panku.pksdk.api;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in (stubs/) for the e-social-security-card SDK, which signs and issues cards and shows
 * them through its own identity service; that service is not here. It keeps the last request,
 * where a run can read it with takeLastRequest, and answers through the callback that no card
 * service is reachable. It has no screens.
 */
public class PKSDK {

    private static final PKSDK INSTANCE = new PKSDK();

    private List<String> lastRequest;

    public static PKSDK getInstance() {
        return INSTANCE;
    }

    public void signAndIssue(Context context, String channel, String id, String name, String idCardNo,
                             String extra1, String extra2, DataCallBack callBack) {
        answer(callBack, "signAndIssue", channel, id, name, idCardNo, extra1, extra2);
    }

    public void getQrCode(Context context, String channel, String id, String mgwId, String name, String idCardNo,
                          String extra, DataCallBack callBack) {
        answer(callBack, "getQrCode", channel, id, mgwId, name, idCardNo, extra);
    }

    /**
     * @return the last request (its method name, then its text arguments), or null; clears it
     */
    public synchronized List<String> takeLastRequest() {
        List<String> request = lastRequest;
        lastRequest = null;
        return request;
    }

    private void answer(DataCallBack callBack, String... request) {
        synchronized (this) {
            lastRequest = Arrays.asList(request);
        }
        callBack.onPKSDKError("stand-in: no card service here for " + request[0]);
    }
}
