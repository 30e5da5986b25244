package hc.mhis.paic.com.essclibrary;

import android.content.Context;

import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

/**
 * Stand-in (stubs/) for the e-card signing SDK, which opens its own pages at the given URL. Only
 * code that no job reaches calls it: it keeps the open URL and answers with no result.
 */
public class EsscSDK {

    private static final EsscSDK INSTANCE = new EsscSDK();

    private String url;

    public static EsscSDK getInstance() {
        return INSTANCE;
    }

    public void startSdk(Context context, String url, ESSCCallBack callBack) {
        this.url = url;
        callBack.onESSCResult(null);
    }

    public void closeSDK() {
        url = null;
    }
}
