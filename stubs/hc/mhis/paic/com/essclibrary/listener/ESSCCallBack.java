package hc.mhis.paic.com.essclibrary.listener;

/**
 * Stand-in (stubs/): the result callback of the e-card signing SDK.
 */
public interface ESSCCallBack {

    void onESSCResult(String result);
}
