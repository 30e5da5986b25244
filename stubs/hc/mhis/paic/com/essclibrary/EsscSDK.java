package hc.mhis.paic.com.essclibrary;

import android.content.Context;

import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

/**
 * Stand-in (stubs/) for the e-card signing SDK, which opens its own pages at the given URL. Only
 * code that no job reaches calls it: it opens no page and answers with no result.
 */
public class EsscSDK {

    private static final EsscSDK INSTANCE = new EsscSDK();

    public static EsscSDK getInstance() {
        return INSTANCE;
    }

    public void startSdk(Context context, String url, ESSCCallBack callBack) {
        callBack.onESSCResult(null);
    }

    public void closeSDK() {
        // no page was opened, so there is nothing to close
    }
}
