/*
 * Runs one person's electronic card application through login, an auth-status check, a third-party
 * signing SDK and a reload of the account's person list, and reports the outcome to a subclass.
 * startCheck sends an authenticated person straight to the SDK launch in startHenanEcard. Anyone
 * else is first looked up by ID card number and goes on only when the server returns no record.
 * Launching the SDK sets isEsscLoaded, and the host's next resumeCheck then reloads the person
 * list after a delay and passes the self entry to onApplySuccess. Every request shares one loading
 * dialog, which is shown before the call and hidden in each callback.
 */
package com.neusoft.gopayly.ecard.util;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayly.R;
import com.neusoft.gopayly.base.http.HttpHelper;
import com.neusoft.gopayly.base.net.NCallback;
import com.neusoft.gopayly.base.net.NRestAdapter;
import com.neusoft.gopayly.base.ui.DrugLoadingDialog;
import com.neusoft.gopayly.base.utils.LogUtil;
import com.neusoft.gopayly.base.utils.StrUtil;
import com.neusoft.gopayly.city.utils.CityUtils;
import com.neusoft.gopayly.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayly.ecard.LocalEcardInfoActivity;
import com.neusoft.gopayly.ecard.data.ECardSignDto;
import com.neusoft.gopayly.ecard.data.EsscResultData;
import com.neusoft.gopayly.ecard.data.ValidRequest;
import com.neusoft.gopayly.ecard.net.EcardNetOperate;
import com.neusoft.gopayly.function.account.LoginAgent;
import com.neusoft.gopayly.function.account.LoginManager;
import com.neusoft.gopayly.function.account.LoginModel;
import com.neusoft.gopayly.function.account.data.AuthExtra;
import com.neusoft.gopayly.insurance.data.PersonInfoEntity;
import com.neusoft.gopayly.insurance.data.PersonRelation;
import com.neusoft.gopayly.insurance.net.InsuranceNetOperate;
import com.neusoft.gopayly.insurance.utils.InsuranceUtils;
import com.neusoft.si.base.core.utils.JsonUtil;
import com.panku.pksdk.api.DataCallBack;
import com.panku.pksdk.api.PKSDK;

import essclib.pingan.ai.request.biap.Biap;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

import java.util.List;

import retrofit.client.Header;

public abstract class ECardAgent {

    /**
     * Used for every adapter, cookie store, dialog, toast and local storage call in this class.
     */
    private Context context;
    /**
     * Person being applied for; checkBindCardBu and getInsurance replace it with the server's
     * copy, so later steps see the updated entity.
     */
    private PersonInfoEntity personInfo;
    /**
     * One dialog shared by all requests; each step checks isShow before showing or hiding it, so
     * overlapping steps neither stack nor fail to close it.
     */
    private DrugLoadingDialog loadingDialog;
    /**
     * Set by startHenanEcard and cleared by resumeCheck, so only the first resume after an SDK
     * launch triggers the reload.
     */
    private boolean isEsscLoaded = false;
    private final Handler handler = new Handler();

    /**
     * The loading dialog is built at once from the given context.
     */
    public ECardAgent(Context context, PersonInfoEntity personInfo) {
        this.context = context;
        this.personInfo = personInfo;

        loadingDialog = DrugLoadingDialog.createProgrssDialog(context);
    }

    /**
     * The decision runs inside LoginManager.run's execute; a null person falls through to
     * getAuthStatus, which returns at once, so nothing visible happens.
     */
    public void startCheck() {
        LoginManager.run(context, new LoginAgent() {
            @Override
            public void execute() {
                if (null != personInfo && personInfo.isAuth()) {
                    startHenanEcard();
                } else {
                    getAuthStatus();
                }
            }
        });
    }

    /**
     * Meant for the host's resume; without a prior startHenanEcard this does nothing.
     */
    public void resumeCheck() {
        if (isEsscLoaded) {
            isEsscLoaded = false;
            if (null != loadingDialog && !loadingDialog.isShow()) {
                loadingDialog.showLoading(null);
            }

            // Waits 5000 ms (5 s) with the loading dialog up before reloading the list. The
            // Handler is created with the agent, on its thread, so the agent must be made on a
            // thread with a Looper, such as the main thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != loadingDialog && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                    getInsurance();
                }
            }, 5000);
        }
    }

    /**
     * Meant to be called from the host's destroy: drops the reload that resumeCheck left pending.
     */
    public void cancelCheck() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Receives the server's updated person from checkBindCardBu or the self entry found by
     * getInsurance.
     */
    protected abstract void onApplySuccess(PersonInfoEntity personInfo);

    protected abstract void onLocalFlow();

    /**
     * Called only by the sign and bind requests; auth-status and person-list failures do not reach
     * it.
     */
    protected abstract void onApplyError(int statusCode, List<Header> headers,
                                         int errorCode, String message, Throwable throwable);

    /**
     * 获取激活状态
     */
    private void getAuthStatus() {
        // A null person ends the check silently, with no dialog or toast.
        if (null == personInfo) return;

        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        InsuranceNetOperate netOperate =
                new NRestAdapter<>(context, HttpHelper.loadBaseHttpUrl(context), InsuranceNetOperate.class)
                        .setCookie(cookieStore).create();
        // If the adapter cannot be created the request is skipped before any loading dialog
        // appears.
        if (null == netOperate) return;

        if (null != loadingDialog && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        netOperate.getAuthStatus(personInfo.getIdCardNo(), new NCallback<PersonInfoEntity>(context, new TypeReference<PersonInfoEntity>() {

        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, final PersonInfoEntity personInfo) {
                if (null != loadingDialog && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                // The callback parameter shadows the field, so startHenanEcard still uses the
                // field. A null result (no record for this ID card) proceeds; any returned record
                // shows an alert whose only button dismisses it, and the flow stops there.
                if (null == personInfo) {
                    startHenanEcard();
                } else {
                    //提示
                    new MaterialDialog.Builder(context)
                            .title(R.string.prompt_alert)
                            .content(context.getString(R.string.insurance_auth_only_one2))
                            .positiveText(R.string.action_confirm)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).cancelable(false).show();
                }


            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int code, String reason, Throwable error) {
                if (null != loadingDialog && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // Only codes from -9 to 9 with a non-empty reason are toasted; for example code
                // 500 is just logged.
                if (code > -10 && code < 10 && StrUtil.isNotEmpty(reason)) {
                    Toast.makeText(context, reason, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(ECardAgent.class.getSimpleName(), reason);
            }
        });
    }

    /**
     * 是否步医卡
     */
    private void getChannel() {
        // Routes through ECardRouter with this agent's context and person: the local branch opens
        // LocalEcardInfoActivity and the other branch launches the SDK.
        new ECardRouter(context, personInfo) {

            @Override
            protected void onLocalFlow() {
                LocalEcardInfoActivity.startLocalEcard(context, personInfo);
            }

            @Override
            protected void onBuFlow() {
                startHenanEcard();
            }
        }.startRouter();
    }

    private void startHenanEcard() {
        // Set before the SDK call because both SDK callbacks below are empty; the outcome reaches
        // this class only through the reload in resumeCheck.
        isEsscLoaded = true;
        // Passes the person's id, name and ID card number, with two empty strings for the
        // remaining parameters.
        PKSDK.getInstance().signAndIssue(context, "LYCSYKT",
                personInfo.getId(), personInfo.getName(), personInfo.getIdCardNo(),
                "", "", new DataCallBack() {

                    @Override
                    public void onPKSDKError(String result) {

                    }

                    @Override
                    public void onPKSDKResult(String result) {
                    }
                });
    }

    /**
     * 获取签约信息
     */
    private void getSignForECard() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        EcardNetOperate netOperate =
                new NRestAdapter<>(context, HttpHelper.loadBaseHttpUrl(context), EcardNetOperate.class)
                        .setCookie(cookieStore).create();
        if (null == netOperate) return;

        // The city id must be numeric text: Integer.parseInt throws NumberFormatException
        // otherwise, before any request is sent. It is stored on the person as a number and in the
        // request as text.
        String cityId = CityUtils.getCityId(context);
        personInfo.setCityId(Integer.parseInt(cityId));

        ECardSignDto ecardDto = new ECardSignDto();
        ecardDto.setCityId(cityId);
        ecardDto.setIdNo(personInfo.getIdCardNo());
        ecardDto.setName(personInfo.getName());

        // A sign number from mgwId is sent only for an authenticated person.
        if (personInfo.isAuth()) {
            ecardDto.setSignNo(personInfo.getMgwId());
        }

        if (null != loadingDialog && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        netOperate.getSign("1", "0", ecardDto, new NCallback<String>(context, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String jsonResult) {
                if (null != loadingDialog && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                // An empty response ends the step with the dialog already hidden and nothing else
                // done.
                if (StrUtil.isNotEmpty(jsonResult)) {
                    // The response string is appended as the query of the SDK's main URL.
                    EsscSDK.getInstance().startSdk(context, Biap.getInstance().getMainUrl() + "?" + jsonResult, new ESSCCallBack() {
                        @Override
                        public void onESSCResult(final String s) {
                            try {
                                EsscResultData result = JsonUtil.decode(s, EsscResultData.class);
                                // The sign number is stored before the action check, so the person
                                // keeps it even for action types that lead to no binding.
                                personInfo.setMgwId(result.getSignNo());
                                // Only these three action types trigger binding; a null action
                                // type throws here and the catch just logs it.
                                if (result.getActionType().equals("001")
                                        || result.getActionType().equals("005")
                                        || result.getActionType().equals("006")) {
                                    checkBindCardBu(result.getSignNo(), result.getActionType());
                                }
                            } catch (Exception e) {
                                LogUtil.e(ECardAgent.class, e.getMessage());
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int code, String reason, Throwable error) {
                if (code > -10 && code < 10 && StrUtil.isNotEmpty(reason)) {
                    Toast.makeText(context, reason, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(ECardAgent.class, reason);
                onApplyError(statusCode, headers, code, reason, error);
                if (null != loadingDialog && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * 通知步医后台绑定卡
     */
    private void checkBindCardBu(String signNo, String actionType) {
        // Attaches the sign number to the person as a ValidRequest and posts the whole entity,
        // with the action type, to the bind endpoint.
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        EcardNetOperate netOperate =
                new NRestAdapter<>(context, HttpHelper.loadBaseHttpUrl(context), EcardNetOperate.class)
                        .setCookie(cookieStore).create();
        if (null == netOperate) return;

        ValidRequest validRequest = new ValidRequest();
        validRequest.setSignNo(signNo);

        personInfo.setValidRequest(validRequest);

        if (null != loadingDialog && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        netOperate.bindCardBu(actionType, personInfo, new NCallback<PersonInfoEntity>(context, PersonInfoEntity.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity ecardDto) {
                if (null != loadingDialog && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // A null body only hides the dialog; neither onApplySuccess nor onApplyError is
                // called.
                if (null != ecardDto) {
                    EsscSDK.getInstance().closeSDK();
                    personInfo = ecardDto;

                    // The stored insurance selection is refreshed only when it is the same person
                    // by id.
                    if (InsuranceUtils.hasSelectedInsurance(context)) {
                        PersonInfoEntity currentPerson = InsuranceUtils.getInsurance(context);
                        if (personInfo.getId().equals(currentPerson.getId())) {
                            InsuranceUtils.saveInsurance(context, personInfo);
                        }
                    }
                    // Relation is compared as the text of the self ordinal. For the owner this
                    // raises the stored user level, saves the auth extra labelled as Henan Luoyang
                    // medical insurance and marks the stored self record as authenticated.
                    if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
                        LoginModel.Instance(context).saveUserLevel("l2");
                        LoginModel.Instance(context).saveAuthExtra(
                                new AuthExtra("410300", "河南洛阳医保"));

                        PersonInfoEntity self = InsuranceUtils.getSelf(context);
                        if (null != self) {
                            self.setAuth(true);
                            self.setSitype(true);
                        }
                        InsuranceUtils.saveSelf(context, self);
                    }

                    onApplySuccess(personInfo);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int code, String reason, Throwable error) {
                if (code > -10 && code < 10 && StrUtil.isNotEmpty(reason)) {
                    Toast.makeText(context, reason, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(ECardAgent.class, reason);
                onApplyError(statusCode, headers, code, reason, error);
                if (null != loadingDialog && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * Reloads the account's person list, stores the self entry locally and hands it to
     * onApplySuccess. Failures are only logged; there is no toast and no subclass callback.
     */
    private void getInsurance() {
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        InsuranceNetOperate netOperate =
                new NRestAdapter<>(context, HttpHelper.loadBaseHttpUrl(context), InsuranceNetOperate.class)
                        .setCookie(cookieStore).create();
        if (null == netOperate) return;
        if (null != loadingDialog && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        netOperate.getList(new NCallback<List<PersonInfoEntity>>(context, new TypeReference<List<PersonInfoEntity>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<PersonInfoEntity> personInfoEntities) {
                if (null != personInfoEntities) {
                    for (PersonInfoEntity personInfo : personInfoEntities) {
                        // Integer.valueOf throws NumberFormatException for a null or non-numeric
                        // relation, which is not caught in this callback.
                        int relation = Integer.valueOf(personInfo.getRelation());
                        // Relation 0 is taken as the account owner. The first such entry becomes
                        // this agent's person and goes to onApplySuccess, and the loop stops there.
                        if (relation == PersonRelation.self.ordinal()) {
                            ECardAgent.this.personInfo = personInfo;
                            // The user level is stored as "l2" for an authenticated owner and "l1"
                            // otherwise.
                            LoginModel.Instance(context).saveUserLevel(ECardAgent.this.personInfo.isAuth() ? "l2" : "l1");
                            InsuranceUtils.saveSelf(context, ECardAgent.this.personInfo);
                            ECardAgent.this.onApplySuccess(ECardAgent.this.personInfo);
                            break;
                        }
                    }
                }
                // The dialog is hidden after the loop, including when no self entry is found, in
                // which case onApplySuccess is not called.
                if (null != loadingDialog && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int code, String reason, Throwable error) {
                LogUtil.e(ECardAgent.class.getSimpleName(), reason);
                if (null != loadingDialog && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }
}
