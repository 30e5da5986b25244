/*
 * Shows the user's social insurance cards in a pull-to-refresh list loaded from the server, with
 * an action-bar button to add a card up to a server-supplied maximum. initEvent requests that
 * maximum, and onResume reloads the list on every visit, waiting 5 seconds on the first visit
 * after the card-face flow marked by isEsscLoaded. selectInsurance lets ECardRouter choose between
 * the PKSDK card-face or QR screens and the local e-card screens. getSignForECard chains a sign
 * request, an EsscSDK page, and a bind or unbind call that updates the stored insurance records
 * and the login level.
 */
package com.neusoft.gopayly.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.neusoft.gopayly.core.ui.activity.SiActivity;
import com.neusoft.gopayly.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayly.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayly.ecard.LocalEcardInfoActivity;
import com.neusoft.gopayly.ecard.LocalEcardQrActivity;
import com.neusoft.gopayly.ecard.data.ECardSignDto;
import com.neusoft.gopayly.ecard.data.EsscResultData;
import com.neusoft.gopayly.ecard.data.ValidRequest;
import com.neusoft.gopayly.ecard.net.EcardNetOperate;
import com.neusoft.gopayly.ecard.util.ECardRouter;
import com.neusoft.gopayly.function.account.LoginModel;
import com.neusoft.gopayly.function.account.data.AuthExtra;
import com.neusoft.gopayly.function.actionbar.SiActionBar;
import com.neusoft.gopayly.insurance.adapter.InsuranceQrListAdapter;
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

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * Desc: 社保二维码列表页面
 */
public class InsuranceQrListActivity extends SiActivity {

    /**
     * These values are passed to selectInsurance as actionType; any other value makes the router
     * callbacks do nothing.
     */
    public static final int ACTION_TYPE_CARD = 0;//启动卡面
    public static final int ACTION_TYPE_QR = 1;//启动动态二维码

    //region ==Variables==
    private PullToRefreshListView insuranceListView;
    private ListView realListView;
    private RelativeLayout emptyView;
    private ImageView emptyLogo;
    private TextView emptyLabel, emptyNetLabel;
    private List<PersonInfoEntity> insuranceList;
    private InsuranceQrListAdapter listAdapter;
    private DrugLoadingDialog loadingDialog;
    /**
     * A value of 0 or less means no cap: jumpToAdd allows adding whenever this is not positive.
     */
    private int limitedNum = 0;//社保最大可添加数量
    /**
     * startHenanEcard sets this, and the next onResume clears it, so only that one resume gets the
     * delayed refresh.
     */
    private boolean isEsscLoaded = false;
    /**
     * This single handler owns the delayed refresh, so onDestroy can cancel it.
     */
    private final Handler handler = new Handler();
    //endregion

    //region ==Override methods==
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_management);
        initView();
        initData();
        initEvent();
    }

    //endregion

    //region ==Initialize methods==
    @Override
    protected void initView() {
        insuranceListView = (PullToRefreshListView) findViewById(R.id.insuranceListView);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        emptyLogo = (ImageView) findViewById(R.id.emptyLogo);
        emptyLabel = (TextView) findViewById(R.id.emptyLabel);//空label
        emptyNetLabel = (TextView) findViewById(R.id.emptyNetLabel);//联网提示label
        realListView = insuranceListView.getRefreshableView();
        // Only a pull from the top of the list triggers onRefresh.
        insuranceListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        insuranceListView.setScrollingWhileRefreshingEnabled(true);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
        // The empty view stays hidden until a list request returns no cards.
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Sets up the title bar: back calls onBackPressed and the right button calls jumpToAdd. It
     * also creates insuranceList, which initEvent needs before it builds the adapter.
     */
    @Override
    protected void initData() {
        //顶部标题设置
        SiActionBar.getTitleBackButtonActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InsuranceQrListActivity.this.onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToAdd();
            }
        }, getResources().getString(R.string.insurance_new),
                getResources().getString(R.string.activity_scanpay_ecard));

        // This list object is shared with the adapter for the activity's lifetime; refreshes
        // change its contents rather than replacing it.
        insuranceList = new ArrayList<>();
    }

    /**
     * Binds the adapter and pull-to-refresh, then asks for the add limit. The list itself is not
     * fetched here but in onResume, which follows onCreate.
     */
    @Override
    protected void initEvent() {
        listAdapter = new InsuranceQrListAdapter(this, insuranceList);
        insuranceListView.setAdapter(listAdapter);
        insuranceListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getInsuranceList();
            }
        });
        //获取最大数量
        getInsuranceLimited();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Right after the card-face flow, the refresh waits 5000 ms. Every other resume, including
        // the first, refreshes at once.
        if (isEsscLoaded) {
            isEsscLoaded = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getInsuranceList();
                }
            }, 5000);
        } else {
            getInsuranceList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping all pending callbacks keeps a delayed getInsuranceList from running after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    //endregion

    //region ==Business Logic Methods==

    private void getInsuranceLimited() {
        // A new REST adapter is built for each request; if create() gives null, no request is
        // sent.
        InsuranceNetOperate netOperate = new NRestAdapter<InsuranceNetOperate>(this,
                HttpHelper.loadBaseHttpUrl(this),
                InsuranceNetOperate.class).create();
        if (netOperate != null) {
            if (loadingDialog != null && !loadingDialog.isShow())
                loadingDialog.showLoading(null);
            netOperate.getInsuranceMaxNum(new NCallback<Integer>(this, new TypeReference<Integer>() {
            }) {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, Integer apiResult) {
                    // A null or negative result becomes 0, which jumpToAdd reads as no limit. For
                    // example, a result of 3 allows adding while fewer than 3 cards are listed.
                    if (apiResult != null && apiResult >= 0) {
                        limitedNum = apiResult;
                    } else {
                        limitedNum = 0;
                    }
                    // The list is redrawn after the limit changes, on success and on failure.
                    listAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int errCode, String errMsg, Throwable error) {
                    limitedNum = 0;
                    listAdapter.notifyDataSetChanged();
                }
            });
        } else {
            // This ends any pull-to-refresh indicator that might still be spinning, since no
            // request went out.
            insuranceListView.onRefreshComplete();
        }
    }

    /**
     * 获取社保列表
     */
    private void getInsuranceList() {
        // The persisted cookie store is attached, so this request is sent with the stored cookies.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        InsuranceNetOperate netOperate = new NRestAdapter<InsuranceNetOperate>(this,
                HttpHelper.loadBaseHttpUrl(this),
                InsuranceNetOperate.class).setCookie(cookieStore).create();
        if (netOperate != null) {
            if (loadingDialog != null && !loadingDialog.isShow())
                loadingDialog.showLoading(null);
            netOperate.getList(new NCallback<List<PersonInfoEntity>>(this, new TypeReference<List<PersonInfoEntity>>() {
            }) {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, List<PersonInfoEntity> list) {
                    // A null body keeps the cards already shown; a non-null one replaces them in
                    // place.
                    if (list != null) {
                        insuranceList.clear();
                        insuranceList.addAll(list);
                    }
                    listAdapter.notifyDataSetChanged();
                    // The refresh indicator is stopped and the loading dialog hidden before the
                    // empty-state check below.
                    insuranceListView.onRefreshComplete();
                    if (loadingDialog != null && loadingDialog.isShow())
                        loadingDialog.hideLoading();

                    // The empty view is filled in and attached only when the result leaves the
                    // list empty.
                    if (insuranceList.size() == 0) {
                        emptyNetLabel.setVisibility(View.GONE);
                        emptyLogo.setVisibility(View.VISIBLE);
                        emptyLabel.setVisibility(View.VISIBLE);
                        emptyLogo.setImageResource(R.drawable.pic_jtcy);
                        emptyLabel.setText("未查询到电子社保卡");
                        insuranceListView.setEmptyView(emptyView);
                    }
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int errCode, String errMsg, Throwable error) {
                    if (loadingDialog != null && loadingDialog.isShow())
                        loadingDialog.hideLoading();

                    // A toast appears only when errCode is between -9 and 9 and the message is
                    // non-empty; every failure is logged.
                    if (errCode > -10 && errCode < 10 && StrUtil.isNotEmpty(errMsg))
                        Toast.makeText(InsuranceQrListActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    LogUtil.e(InsuranceQrListActivity.class, errMsg);

                    insuranceListView.onRefreshComplete();
                }
            });
        } else {
            insuranceListView.onRefreshComplete();
        }
    }

    private void jumpToAdd() {
        // With a limit of 0 adding is always allowed. With a limit of 3, two cards open
        // InsuranceBaseInfoActivity in add mode, and three show the insurance_add_limited toast.
        if (getLimitedNum() <= 0 || insuranceList.size() < getLimitedNum()) {
            Intent intent = new Intent();
            intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
            intent.setClass(this, InsuranceBaseInfoActivity.class);
            this.startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.insurance_add_limited), Toast.LENGTH_LONG).show();
        }
    }

    public int getLimitedNum() {
        return limitedNum;
    }

    /**
     * startRouter calls back into onBuFlow or onLocalFlow below. Both callbacks read the final
     * parameters captured here.
     */
    public void selectInsurance(final PersonInfoEntity personInfo, final int actionType) {
        ECardRouter router = new ECardRouter(this, personInfo) {
            @Override
            protected void onBuFlow() {
                // For an authorized person, actionType picks the card face or the QR code. For
                // anyone else, startHenanEcard runs whatever actionType was requested.
                if (personInfo.isAuth()) {
                    switch (actionType) {
                        case ACTION_TYPE_CARD://卡面
                            startHenanEcard(personInfo);
                            break;
                        case ACTION_TYPE_QR://二维码
                            getSignForQr(personInfo);
                            break;
                    }
                } else {
                    startHenanEcard(personInfo);
                }
            }

            @Override
            protected void onLocalFlow() {
                switch (actionType) {
                    case ACTION_TYPE_CARD://卡面
                        // In the local flow, the card face opens LocalEcardInfoActivity and the QR
                        // code opens LocalEcardQrActivity.
                        LocalEcardInfoActivity.startLocalEcard(InsuranceQrListActivity.this, personInfo);
                        break;
                    case ACTION_TYPE_QR://二维码
                        Intent intentLocalEcard = new Intent();
                        intentLocalEcard.setClass(InsuranceQrListActivity.this, LocalEcardQrActivity.class);
                        // The entity travels under the "personInfoEntity" extra key.
                        intentLocalEcard.putExtra("personInfoEntity", personInfo);
                        startActivity(intentLocalEcard);
                        break;
                }
            }
        };
        router.startRouter();
    }

    /**
     * 启动动态二维码
     * @param personInfo
     */
    private void getSignForQr(PersonInfoEntity personInfo){
        // The SDK gets the person id, mgwId, name and ID card number, plus an empty string. Both
        // callbacks are empty, so this screen takes no action on the result.
        PKSDK.getInstance().getQrCode(InsuranceQrListActivity.this,
                "LYCSYKT", personInfo.getId(),
                personInfo.getMgwId(), personInfo.getName(),
                personInfo.getIdCardNo(), "", new DataCallBack() {
                    @Override
                    public void onPKSDKError(String error) {
                    }

                    @Override
                    public void onPKSDKResult(String result) {
                    }
                });
    }


    /**
     * 启动卡面
     * @param personInfo
     */
    private void startHenanEcard(PersonInfoEntity personInfo){
        // The flag is set before the SDK starts, so returning to this screen triggers the 5-second
        // delayed refresh.
        isEsscLoaded = true;
        PKSDK pksdk = PKSDK.getInstance();
        // signAndIssue gets the person id, name and ID card number, plus two empty strings; the
        // result callbacks do nothing here.
        pksdk.signAndIssue(InsuranceQrListActivity.this,
                "LYCSYKT", personInfo.getId(),
                personInfo.getName(), personInfo.getIdCardNo(),
                "", "", new DataCallBack() {
                    @Override
                    public void onPKSDKError(String error) {
                    }

                    @Override
                    public void onPKSDKResult(String result) {
                    }
                });
    }

    /**
     * 获取meta
     *
     * @param personInfo
     */
    private void getSignForECard(final PersonInfoEntity personInfo) {
        // Fetches sign metadata for the person, then opens the EsscSDK page with it. That page's
        // result leads to checkBindCardBu or unbindCardBu.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        EcardNetOperate netOperate = new NRestAdapter<EcardNetOperate>(this,
                HttpHelper.loadBaseHttpUrl(this),
                EcardNetOperate.class).setCookie(cookieStore).create();
        if (netOperate == null) {
            return;
        }
        String cityId = CityUtils.getCityId(this);
        // The person's city is overwritten with the current one. Integer.parseInt throws if the
        // stored city id is not numeric.
        personInfo.setCityId(Integer.parseInt(cityId));//根据当前城市更新社保
        ECardSignDto ecardDto = new ECardSignDto();
        ecardDto.setCityId(cityId);
        ecardDto.setIdNo(personInfo.getIdCardNo());
        ecardDto.setName(personInfo.getName());
        // Type "2" is sent, along with the person's mgwId as signNo, only when the person is
        // authorized; otherwise type "1" is sent without a signNo.
        String type = "1";
        if (personInfo.isAuth()) {
            type = "2";
            ecardDto.setSignNo(personInfo.getMgwId());
        } else {
            type = "1";
        }
        if (loadingDialog != null && !loadingDialog.isShow())
            loadingDialog.showLoading(null);
        netOperate.getSign(type, "0", ecardDto, new NCallback<String>(InsuranceQrListActivity.this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String meta) {
                if (loadingDialog != null && loadingDialog.isShow())
                    loadingDialog.hideLoading();
                // An empty meta ends the flow after the dialog closes. Otherwise the page URL is
                // Biap's main URL, then "?", then meta.
                if (StrUtil.isNotEmpty(meta)) {
                    String url = Biap.getInstance().getMainUrl() + "?" + meta;
                    EsscSDK.getInstance().startSdk(InsuranceQrListActivity.this, url,
                            new ESSCCallBack() {
                                @Override
                                public void onESSCResult(String result) {
                                    try {
                                        // Any exception here, such as malformed JSON or a null
                                        // action type, is logged and the result is dropped.
                                        EsscResultData esscResultDto = JsonUtil.decode(result, EsscResultData.class);
                                        // The person's mgwId is updated from the returned signNo
                                        // before branching on the action type.
                                        personInfo.setMgwId(esscResultDto.getSignNo());//更新mgwId
                                        // Action types "001", "005" and "006" lead to a bind and
                                        // "003" to an unbind; any other value changes nothing
                                        // further.
                                        if (esscResultDto.getActionType().equals("001") ||
                                                esscResultDto.getActionType().equals("005") ||
                                                esscResultDto.getActionType().equals("006")) {
                                            checkBindCardBu(personInfo, esscResultDto.getSignNo(), esscResultDto.getActionType());
                                        } else if (esscResultDto.getActionType().equals("003")) {
                                            unbindCardBu(personInfo, esscResultDto.getActionType());
                                        }
                                    } catch (Exception e) {
                                        LogUtil.e(InsuranceQrListActivity.class, e.getMessage());
                                    }

                                }
                            }
                    );
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String errMsg, Throwable error) {
                if (errCode > -10 && errCode < 10 && StrUtil.isNotEmpty(errMsg))
                    Toast.makeText(InsuranceQrListActivity.this, errMsg, Toast.LENGTH_LONG).show();
                LogUtil.e(InsuranceQrListActivity.class, errMsg);
                if (loadingDialog != null && loadingDialog.isShow())
                    loadingDialog.hideLoading();
            }
        });
    }

    /**
     * 绑定电子社保卡
     */
    private void checkBindCardBu(final PersonInfoEntity personInfo, String signNo, String actionType) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        EcardNetOperate netOperate = new NRestAdapter<EcardNetOperate>(this,
                HttpHelper.loadBaseHttpUrl(this),
                EcardNetOperate.class).setCookie(cookieStore).create();
        if (netOperate == null) {
            return;
        }
        // The returned signNo is placed on the person, inside a ValidRequest, so it goes out in
        // the bind request body.
        ValidRequest validRequest = new ValidRequest();
        validRequest.setSignNo(signNo);
        personInfo.setValidRequest(validRequest);
        if (loadingDialog != null && !loadingDialog.isShow())
            loadingDialog.showLoading(null);
        netOperate.bindCardBu(actionType, personInfo, new NCallback<PersonInfoEntity>(InsuranceQrListActivity.this, PersonInfoEntity.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity personInfoResult) {
                if (loadingDialog != null && loadingDialog.isShow())
                    loadingDialog.hideLoading();
                if (personInfoResult != null) {
                    //检查之前常用社保
                    if (InsuranceUtils.hasSelectedInsurance(InsuranceQrListActivity.this)) {
                        PersonInfoEntity selectInsuranceEntity = InsuranceUtils.getInsurance(InsuranceQrListActivity.this);
                        if (personInfoResult.getId().equals(selectInsuranceEntity.getId())) {
                            InsuranceUtils.saveInsurance(InsuranceQrListActivity.this, personInfoResult);
                        }
                    }
                    // Relation is compared with the string form of PersonRelation.self's ordinal;
                    // only the user's own card changes the login level.
                    if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfoResult.getRelation())) {
                        // A bind of the user's own card stores level "l2" and the auth extra. The
                        // stored self record, if any, is marked authorized and sitype, then saved.
                        LoginModel.Instance(InsuranceQrListActivity.this).saveUserLevel("l2");
                        LoginModel.Instance(InsuranceQrListActivity.this).saveAuthExtra(new AuthExtra("410300", "河南洛阳医保"));

                        //检查个人社保
                        PersonInfoEntity selfInsuranceEntity = InsuranceUtils.getSelf(InsuranceQrListActivity.this);
                        if (selfInsuranceEntity != null) {
                            selfInsuranceEntity.setAuth(true);
                            selfInsuranceEntity.setSitype(true);
                        }
                        InsuranceUtils.saveSelf(InsuranceQrListActivity.this, selfInsuranceEntity);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String errMsg, Throwable error) {
                if (errCode > -10 && errCode < 10 && StrUtil.isNotEmpty(errMsg))
                    Toast.makeText(InsuranceQrListActivity.this, errMsg, Toast.LENGTH_LONG).show();
                LogUtil.e(InsuranceQrListActivity.class, errMsg);
                if (loadingDialog != null && loadingDialog.isShow())
                    loadingDialog.hideLoading();
            }
        });
    }

    /**
     * 解绑电子社保卡
     */
    private void unbindCardBu(final PersonInfoEntity personInfo, String actionType) {
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        EcardNetOperate netOperate = new NRestAdapter<EcardNetOperate>(this,
                HttpHelper.loadBaseHttpUrl(this),
                EcardNetOperate.class).setCookie(cookieStore).create();
        if (netOperate == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow())
            loadingDialog.showLoading(null);
        netOperate.unbindCardBu(personInfo.getId(), actionType, new NCallback<String>(InsuranceQrListActivity.this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String apiResult) {
                if (loadingDialog != null && loadingDialog.isShow())
                    loadingDialog.hideLoading();
                // Only the exact reply "OK" continues. The SDK is then closed and the person
                // marked unauthorized before the stored records are updated.
                if ("OK".equals(apiResult)) {
                    EsscSDK.getInstance().closeSDK();
                    personInfo.setAuth(false);
                    if (InsuranceUtils.hasSelectedInsurance(InsuranceQrListActivity.this)) {
                        PersonInfoEntity selectInsuranceEntity = InsuranceUtils.getInsurance(InsuranceQrListActivity.this);
                        // As with binding, the stored selected insurance is overwritten only when
                        // its id matches the unbound person.
                        if (personInfo.getId().equals(selectInsuranceEntity.getId())) {
                            InsuranceUtils.saveInsurance(InsuranceQrListActivity.this, personInfo);
                        }
                    }
                    //更新个人社保卡信息
                    if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
                        // Unbinding the user's own card stores level "l1" and clears the
                        // authorized flag on the stored self record, if there is one.
                        LoginModel.Instance(InsuranceQrListActivity.this).saveUserLevel("l1");
                        LoginModel.Instance(InsuranceQrListActivity.this).saveAuthExtra(new AuthExtra("410300", "河南洛阳医保"));
                        PersonInfoEntity selfInsuranceEntity = InsuranceUtils.getSelf(InsuranceQrListActivity.this);
                        if (selfInsuranceEntity != null)
                            selfInsuranceEntity.setAuth(false);
                        InsuranceUtils.saveSelf(InsuranceQrListActivity.this, selfInsuranceEntity);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String errMsg, Throwable error) {
                if (errCode > -10 && errCode < 10 && StrUtil.isNotEmpty(errMsg))
                    Toast.makeText(InsuranceQrListActivity.this, errMsg, Toast.LENGTH_LONG).show();
                LogUtil.e(InsuranceQrListActivity.class, errMsg);
                if (loadingDialog != null && loadingDialog.isShow())
                    loadingDialog.hideLoading();
            }
        });
    }

    //endregion
}
