/*
 * Chooses which card flow a person takes, leaving both flows to a subclass through onBuFlow and
 * onLocalFlow. startRouter runs behind login: an authenticated person goes straight to routerFlow,
 * while anyone else is first looked up by ID card number and is routed only when the server
 * returns no record. getChannel instead asks the backend whether the person is signable and picks
 * onBuFlow or onLocalFlow from the answer. Both requests share one loading dialog that is shown
 * before the call and hidden in each callback.
 */
package com.neusoft.gopayly.ecard.util;

import android.content.Context;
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
import com.neusoft.gopayly.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayly.ecard.data.IsSignableRequest;
import com.neusoft.gopayly.ecard.data.IsSignableResponse;
import com.neusoft.gopayly.ecard.net.EcardNetOperate;
import com.neusoft.gopayly.function.account.LoginAgent;
import com.neusoft.gopayly.function.account.LoginManager;
import com.neusoft.gopayly.insurance.data.PersonInfoEntity;
import com.neusoft.gopayly.insurance.net.InsuranceNetOperate;

import java.util.List;

import retrofit.client.Header;

public abstract class ECardRouter {

    /**
     * Used for the adapters, dialogs and toasts of both requests.
     */
    private Context context;
    /**
     * Person being routed; read for the auth flag, ID card number and name.
     */
    private PersonInfoEntity personInfo;
    /**
     * Shared by both requests and checked with isShow before each show or hide.
     */
    private DrugLoadingDialog loadingDialog;

    public ECardRouter(Context context, PersonInfoEntity personInfo) {
        this.context = context;
        this.personInfo = personInfo;

        loadingDialog = DrugLoadingDialog.createProgrssDialog(context);
    }

    /**
     * A null person goes to getAuthStatus, which returns at once, so no flow is chosen.
     */
    public void startRouter() {
        LoginManager.run(context, new LoginAgent() {
            @Override
            public void execute() {
                if (null != personInfo && personInfo.isAuth()) {
                    routerFlow();
                } else {
                    getAuthStatus();
                }
            }
        });
    }

    protected abstract void onBuFlow();

    protected abstract void onLocalFlow();

    /**
     * Forwards straight to onBuFlow; onLocalFlow is reached only from getChannel's answer.
     */
    private void routerFlow() {
        onBuFlow();
    }

    /**
     * 获取激活状态
     */
    private void getAuthStatus() {
        // A null person ends the lookup silently.
        if (null == personInfo) return;

        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        InsuranceNetOperate netOperate =
                new NRestAdapter<>(context, HttpHelper.loadBaseHttpUrl(context), InsuranceNetOperate.class)
                        .setCookie(cookieStore).create();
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

                // The parameter shadows the field; a null result means no record for this ID card
                // and routes on, while a returned record shows a dismiss-only alert and ends the
                // routing.
                if (null == personInfo) {
                    routerFlow();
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
                // 404 is only logged. No flow is chosen after a failure.
                if (code > -10 && code < 10 && StrUtil.isNotEmpty(reason)) {
                    Toast.makeText(context, reason, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(ECardRouter.class.getSimpleName(), reason);
            }
        });
    }

    /**
     * 是否步医卡
     */
    private void getChannel() {
        // This adapter is created without a cookie store, unlike the auth-status request.
        NRestAdapter<EcardNetOperate> adapter = new NRestAdapter<>(context, HttpHelper.loadBaseHttpUrl(context), EcardNetOperate.class);
        final EcardNetOperate operate = adapter.create();
        if (null == operate) return;

        IsSignableRequest request = new IsSignableRequest();
        request.setIdNumber(personInfo.getIdCardNo());
        request.setName(personInfo.getName());

        if (null != loadingDialog && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        operate.getChannel(request, new NCallback<IsSignableResponse>(context, IsSignableResponse.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, IsSignableResponse response) {
                if (null != loadingDialog && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                // A null answer hides the dialog and chooses neither flow.
                if (response != null) {
                    if (response.getSignable()) {
                        onBuFlow();
                    } else {
                        onLocalFlow();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int code,
                                  String reason, Throwable throwable) {
                // On failure neither flow runs and the subclass is not told.
                if (code > -10 && code < 10 && StrUtil.isNotEmpty(reason)) {
                    Toast.makeText(context, reason, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(ECardRouter.class, reason);
                if (null != loadingDialog && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }
}
