/*
 * Shows the signed-in user's account security settings and lets them change the phone number,
 * password or name, turn the gesture lock on or off, and start identity authentication. initData
 * fills the header from LoginModel, and getInsurance loads the person list from the server and
 * keeps the self entry in personInfo. The authentication, phone and name rows wait until
 * personInfo is loaded. Gesture changes pass through password verification and then gesture setup,
 * using request codes that processActivityResult handles; below Lollipop it is also fed by bus
 * events. Authentication goes through ECardRouter, and when the user comes back from the SDK flow
 * a delayed getInsurance refreshes the status; the bind and unbind calls update the saved person
 * records and the user level.
 */
package com.neusoft.gopayly.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayly.R;
import com.neusoft.gopayly.base.http.HttpHelper;
import com.neusoft.gopayly.base.net.NCallback;
import com.neusoft.gopayly.base.net.NRestAdapter;
import com.neusoft.gopayly.base.ui.DrugLoadingDialog;
import com.neusoft.gopayly.base.utils.BusProvider;
import com.neusoft.gopayly.base.utils.LogUtil;
import com.neusoft.gopayly.base.utils.StrUtil;
import com.neusoft.gopayly.base.utils.StringUtil;
import com.neusoft.gopayly.city.utils.CityUtils;
import com.neusoft.gopayly.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayly.core.ui.activity.SiActivity;
import com.neusoft.gopayly.ecard.LocalEcardInfoActivity;
import com.neusoft.gopayly.ecard.data.ECardSignDto;
import com.neusoft.gopayly.ecard.data.EsscResultData;
import com.neusoft.gopayly.ecard.data.ValidRequest;
import com.neusoft.gopayly.ecard.net.EcardNetOperate;
import com.neusoft.gopayly.ecard.util.ECardRouter;
import com.neusoft.gopayly.function.account.LoginAgent;
import com.neusoft.gopayly.function.account.LoginManager;
import com.neusoft.gopayly.function.account.LoginModel;
import com.neusoft.gopayly.function.account.data.AuthExtra;
import com.neusoft.gopayly.function.actionbar.SiActionBar;
import com.neusoft.gopayly.gesturelock.GestureSetupActivity;
import com.neusoft.gopayly.gesturelock.VerifyPwdActivity;
import com.neusoft.gopayly.gesturelock.utils.GestureUtil;
import com.neusoft.gopayly.insurance.data.AgentEvent;
import com.neusoft.gopayly.insurance.data.PersonInfoEntity;
import com.neusoft.gopayly.insurance.data.PersonRelation;
import com.neusoft.gopayly.insurance.net.InsuranceNetOperate;
import com.neusoft.gopayly.insurance.utils.InsuranceUtils;
import com.neusoft.si.base.core.utils.JsonUtil;
import com.panku.pksdk.api.DataCallBack;
import com.panku.pksdk.api.PKSDK;
import com.squareup.otto.Subscribe;

import essclib.pingan.ai.request.biap.Biap;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

import java.util.List;

import retrofit.client.Header;

/**
 * 账户安全设置
 */

public class AccountSettingActivity extends SiActivity{

    /**
     * View references are looked up once in initView; onCreate calls it before initData and
     * initEvent because both use these fields.
     */
    private TextView textViewName;
    private TextView textViewIdNo;
    private RelativeLayout layoutAuth;
    private TextView textViewAuth;
    private RelativeLayout layoutModPhone;
    private TextView textViewCurPhone;
    private RelativeLayout layoutModPwd;
    private RelativeLayout layoutModName;

    /**
     * The settings and reset rows are visible only while the gesture lock is on, and every place
     * that changes switchGesture also sets their visibility.
     */
    private LinearLayout layoutGesture;
    private RelativeLayout layoutGestureOnOff;
    private RelativeLayout layoutGestureSettings;
    private RelativeLayout layoutGestureReset;
    private SwitchCompat switchGesture;

    /**
     * Kept in a field so code can detach it, call setChecked, and attach it again, which restores
     * the switch without starting verification or opening the turn-off dialog.
     */
    private CompoundButton.OnCheckedChangeListener switchListener;

    /**
     * Codes 10 and 11 both open VerifyPwdActivity, and the code tells processActivityResult
     * whether a success leads to first-time setup, tracked for a result, or to a reset. The
     * literal codes 333 and 55 are handled there as well.
     */
    public static final int REQUEST_CODE_VERIFY_SETUP = 10;
    public static final int REQUEST_CODE_VERIFY_RESET = 11;
    public static final int REQUEST_CODE_GESTURE_SETUP = 12;
    public static final int REQUEST_CODE_MOD_PHONE = 20;
    public static final int REQUEST_CODE_MOD_NAME = 21;

    /**
     * Shared by every network call here; each show and hide first checks isShow, so calls that
     * overlap don't stack or double-hide it.
     */
    private DrugLoadingDialog loadingDialog;
    /**
     * The self entry from the server list, or a record the server or a child screen returns later.
     * It stays null until getInsurance finds a match, and until then the authentication, phone and
     * name rows ignore clicks.
     */
    private PersonInfoEntity personInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_setting);

        // Bus registration happens only below Lollipop, and onDestroy unregisters under the same
        // check; on those versions results can also come in as AgentEvent through onAgentEvent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            BusProvider.getInstance().register(this);
        }

        // initView must run first because initData and initEvent use the view fields it sets.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {

        textViewName = (TextView)findViewById(R.id.textViewName);
        textViewIdNo = (TextView)findViewById(R.id.textViewIdNo);
        layoutAuth = (RelativeLayout)findViewById(R.id.layoutAuth);
        textViewAuth = (TextView)findViewById(R.id.textViewAuth);
        layoutModPhone = (RelativeLayout)findViewById(R.id.layoutModPhone);
        textViewCurPhone = (TextView)findViewById(R.id.textViewCurPhone);
        layoutModPwd = (RelativeLayout)findViewById(R.id.layoutModPwd);
        layoutModName = (RelativeLayout)findViewById(R.id.layoutModName);

        layoutGesture = (LinearLayout)findViewById(R.id.layoutGesture);
        layoutGestureOnOff = (RelativeLayout)findViewById(R.id.layoutGestureOnOff);
        layoutGestureSettings = (RelativeLayout)findViewById(R.id.layoutGestureSettings);
        layoutGestureReset = (RelativeLayout)findViewById(R.id.layoutGestureReset);
        switchGesture = (SwitchCompat)findViewById(R.id.switchGesture);

        // One dialog instance is created here and reused by all requests, including the delayed
        // reload in onResume.
        loadingDialog = DrugLoadingDialog.createProgrssDialog(AccountSettingActivity.this);
    }

    @Override
    protected void initData() {

        // The back button in the action bar simply finishes the activity.
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        },getResources().getString(R.string.accinfo_acc_setting));

        textViewName.setText(LoginModel.getLoginName());
        // The ID number shown is the login account, masked.
        textViewIdNo.setText(StringUtil.getMaskedIdNo(LoginModel.getLoginAccount()));

        // 掩码手机号码
        if(StrUtil.isNotEmpty(LoginModel.getLoginPhone())){
            textViewCurPhone.setText(StrUtil.getMaskedMobileNo(LoginModel.getLoginPhone()));
        }

        // The switch is set here, before initEvent attaches its listener, so this setChecked does
        // not start verification or open the turn-off dialog. Only the login account is checked
        // against the gesture history.
        if(GestureUtil.containsInHistory(LoginModel.getLoginAccount())) {
            layoutGestureSettings.setVisibility(View.VISIBLE);
            layoutGestureReset.setVisibility(View.VISIBLE);
            switchGesture.setChecked(true);
        }else{
            layoutGestureSettings.setVisibility(View.GONE);
            layoutGestureReset.setVisibility(View.GONE);
            switchGesture.setChecked(false);
        }
    }

    /**
     * 初始化事件
     */
    @Override
    protected void initEvent() {

        // 获取本人参保信息
        this.getInsurance();

        // 认证变更
        layoutAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before getInsurance has found the self entry does nothing; after that,
                // getChannel picks the authentication flow.
                if(personInfo != null) {
                    getChannel();
                }
            }
        });

        // 变更绑定手机号码
        layoutModPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone change screen is opened for a result; REQUEST_CODE_MOD_PHONE then
                // re-masks and shows the new number from LoginModel.
                if(personInfo != null) {
                    Intent intent = new Intent();
                    intent.setClass(AccountSettingActivity.this, ModPhoneActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_MOD_PHONE);
                }
            }
        });

        // 修改密码
        layoutModPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the password needs a bound phone; without one the user sees a toast and
                // nothing opens.
                if(StrUtil.isEmpty(LoginModel.getLoginPhone())) {
                    Toast.makeText(AccountSettingActivity.this, AccountSettingActivity.this.getString(R.string.accinfo_change_phone_first), Toast.LENGTH_LONG).show();
                    return;
                }
                LoginManager.run(AccountSettingActivity.this, new LoginAgent() {
                    @Override
                    public void execute() {
                        Intent intent = new Intent();
                        intent.setClass(AccountSettingActivity.this, ModPwdActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });

        // 已认证不能修改姓名
        layoutModName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name cannot be changed while the person record is unloaded or once it is
                // authenticated; both cases stop here.
                if(personInfo == null) {
                    return;
                }
                if(personInfo.isAuth()) {
                    Toast.makeText(AccountSettingActivity.this, "已认证，不能修改姓名", Toast.LENGTH_LONG).show();
                    return;
                }
                LoginManager.run(AccountSettingActivity.this, new LoginAgent() {
                    @Override
                    public void execute() {
                        Intent intent = new Intent();
                        intent.setClass(AccountSettingActivity.this, ModNameActivity.class);
                        // On RESULT_OK for this code, processActivityResult reloads the name from
                        // LoginModel.
                        startActivityForResult(intent, REQUEST_CODE_MOD_NAME);
                    }
                });
            }
        });

        // 设置手势属性
        switchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on shows the rows at once and then asks for the password. If
                // verification or setup is cancelled, processActivityResult turns the switch off
                // and hides the rows again.
                if (isChecked) {
                    layoutGestureSettings.setVisibility(View.VISIBLE);
                    layoutGestureReset.setVisibility(View.VISIBLE);

                    // 启动设置手势操作 请求密码校验
                    Intent intentPwd = new Intent();
                    intentPwd.setClass(AccountSettingActivity.this, VerifyPwdActivity.class);
                    startActivityForResult(intentPwd, REQUEST_CODE_VERIFY_SETUP);
                } else {
                    // Turning it off only opens a dialog. Confirm clears the gesture history and
                    // hides the rows; cancel turns the switch back on.
                    showGestureDialog();
                }
            }
        };
        switchGesture.setOnCheckedChangeListener(switchListener);

        // 手势设置
        layoutGestureSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 登录检查
                LoginManager.run(AccountSettingActivity.this, new LoginAgent() {
                    @Override
                    public void execute() {
                        Intent intent = new Intent();
                        intent.setClass(AccountSettingActivity.this, GestureSetupActivity.class);
                        // The settings row passes gestureFlg 1, while the setup started after
                        // verification in processActivityResult passes 0.
                        intent.putExtra("gestureFlg", 1);
                        startActivity(intent);
                    }
                });
            }
        });

        // 手势重置
        layoutGestureReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 登录检查
                LoginManager.run(AccountSettingActivity.this, new LoginAgent() {
                    @Override
                    public void execute() {
                        Intent intentPwd = new Intent();
                        intentPwd.setClass(AccountSettingActivity.this, VerifyPwdActivity.class);
                        // A reset also needs password verification first.
                        // REQUEST_CODE_VERIFY_RESET sends a successful result to a plain setup
                        // launch that is not tracked for a result.
                        startActivityForResult(intentPwd, REQUEST_CODE_VERIFY_RESET);
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // startHenanEcard sets the flag before handing off to the SDK. The first resume afterwards
        // clears it, so later resumes don't repeat this. It then shows the loading dialog and,
        // after 5 × 1000 = 5000 ms, hides it and reloads the person list to pick up any new
        // authentication status.
        if(isEsscLoaded){
            isEsscLoaded = false;
            if(loadingDialog != null && !loadingDialog.isShow()) {
                loadingDialog.showLoading(null);
            }

            // The delayed reload is posted to this activity's handler, and onDestroy removes it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(loadingDialog != null && loadingDialog.isShow()) {
                        loadingDialog.hideLoading();
                    }
                    getInsurance();
                }
            },5*1000);
        }
    }

    @Override
    protected void onDestroy() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            BusProvider.getInstance().unregister(this);
        }
        // Pending runnables are dropped so the delayed reload cannot touch views or start a
        // request after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Read and cleared in onResume; set only in startHenanEcard.
     */
    private boolean isEsscLoaded = false;
    private final Handler handler = new Handler();
    /**
     * Builds a REST adapter from the base URL and the persistent cookie store, asks for the person
     * list, and keeps the entry whose relation equals the ordinal of PersonRelation.self.
     */
    private void getInsurance(){

        PersistentCookieStore cookies = new PersistentCookieStore(this);
        String baseUrl = HttpHelper.loadBaseHttpUrl(AccountSettingActivity.this);
        NRestAdapter<InsuranceNetOperate> restAdapter = new NRestAdapter<>(AccountSettingActivity.this,baseUrl,InsuranceNetOperate.class).setCookie(cookies);
        InsuranceNetOperate service = restAdapter.create();
        // When the service cannot be created the method returns before showing the dialog, so
        // nothing is left to hide.
        if (service == null) return;

        if(loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        service.getList(new NCallback<List<PersonInfoEntity>>(AccountSettingActivity.this,new TypeReference<List<PersonInfoEntity>>() {}) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<PersonInfoEntity> response) {

                if (response != null) {
                    for (PersonInfoEntity entity : response) {
                        // The relation comes as a string and is parsed to compare with the enum
                        // ordinal. The first match wins because of the break. If nothing matches,
                        // personInfo keeps its old value and the status label is not refreshed.
                        int relation = Integer.valueOf(entity.getRelation());
                        // 关系为0的是本人
                        if (relation == PersonRelation.self.ordinal()) {
                            personInfo = entity;
                            setAuthStatus();
                            break;
                        }
                    }
                }

                // The dialog is hidden after the loop whether or not a self entry was found.
                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {

                // 服务端发生错误
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(message)) {
                    Toast.makeText(AccountSettingActivity.this, message, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(AccountSettingActivity.class, message);

                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * 设置认证状态
     */
    private void setAuthStatus(){

        // There are three outcomes: authenticated with sitype gives the blue certified_si text;
        // authenticated without sitype gives gray certified_own; anything else, including a null
        // personInfo, gives the gray unauthorized hint.
        if(personInfo != null && personInfo.isAuth()) {
            if(personInfo.isSitype()) {
                textViewAuth.setTextColor(getResources().getColor(R.color.blue_orginal));
                textViewAuth.setText(R.string.insurance_addmod_auth_certified_si);
            }
            else {
                textViewAuth.setTextColor(getResources().getColor(R.color.gray_orginal));
                textViewAuth.setText(R.string.insurance_addmod_auth_certified_own);
            }
        } else {
            textViewAuth.setTextColor(getResources().getColor(R.color.gray_hint));
            textViewAuth.setText(R.string.insurance_addmod_auth_unauthorized);
        }
    }

    /**
     * 显示手势取消对话框
     */
    private void showGestureDialog() {

        // cancelable(false) means the user must press one of the two buttons, so the switch can't
        // stay off without the history being removed.
        new MaterialDialog.Builder(this)
                .title(R.string.settings_gesture_onoff)
                .content(R.string.settings_gesture_content)
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // 同时删除密码历史和手势图形密码历史
                        GestureUtil.removeFromHistory(LoginModel.getLoginAccount());
                        // The phone entry is removed too, though initData only checks the login
                        // account when deciding the switch state.
                        GestureUtil.removeFromHistory(LoginModel.getLoginPhone());

                        // 隐藏手势设置项和重新设置
                        layoutGestureSettings.setVisibility(View.GONE);
                        // The switch is already off because the user turned it off, so only the
                        // rows need hiding.
                        layoutGestureReset.setVisibility(View.GONE);

                        dialog.dismiss();
                    }
                })
                .negativeText(R.string.action_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Gesture lock stays on, so the switch goes back on without reopening
                        // password verification.
                        switchGesture.setOnCheckedChangeListener(null);
                        switchGesture.setChecked(true);
                        switchGesture.setOnCheckedChangeListener(switchListener);
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .show();
    }


    /**
     * 事件回调
     * @param event
     */
    @Subscribe
    public void onAgentEvent(AgentEvent event) {

        processActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The base class handles the result first, then this activity's own request codes are
        // processed.
        processActivityResult(requestCode, resultCode, data);
    }

    /**
     * All results for this screen go through this switch; unknown codes and result codes other
     * than the ones tested are ignored.
     */
    public void processActivityResult(int requestCode, int resultCode, Intent data) {

        switch(requestCode) {
            case REQUEST_CODE_VERIFY_SETUP:
                // 从密码校验界面返回
                if(resultCode == Activity.RESULT_CANCELED) {
                    switchGesture.setOnCheckedChangeListener(null);
                    switchGesture.setChecked(false);
                    switchGesture.setOnCheckedChangeListener(switchListener);
                    layoutGestureSettings.setVisibility(View.GONE);
                    layoutGestureReset.setVisibility(View.GONE);
                } else if(resultCode == Activity.RESULT_OK) {
                    Intent intentPwd = new Intent();
                    intentPwd.setClass(AccountSettingActivity.this, GestureSetupActivity.class);
                    intentPwd.putExtra("gestureFlg", 0);
                    // Setup is started for a result, so a cancel there can still turn the switch
                    // back off under REQUEST_CODE_GESTURE_SETUP.
                    startActivityForResult(intentPwd, REQUEST_CODE_GESTURE_SETUP);
                }
                break;
            case REQUEST_CODE_VERIFY_RESET:
                if(resultCode == Activity.RESULT_OK) {
                    Intent intentPwd = new Intent();
                    intentPwd.setClass(AccountSettingActivity.this, GestureSetupActivity.class);
                    intentPwd.putExtra("gestureFlg", 0);
                    // A reset starts setup without tracking its result, so the switch stays on
                    // whatever happens there.
                    startActivity(intentPwd);
                }
                break;
            case REQUEST_CODE_GESTURE_SETUP:
                if(resultCode == Activity.RESULT_OK) {
                    // 设置成功--> do nothing
                } else if(resultCode == Activity.RESULT_CANCELED) {
                    // Cancelling the first setup undoes the turn-on in the same way as a cancelled
                    // verification.
                    switchGesture.setOnCheckedChangeListener(null);
                    switchGesture.setChecked(false);
                    switchGesture.setOnCheckedChangeListener(switchListener);
                    layoutGestureSettings.setVisibility(View.GONE);
                    layoutGestureReset.setVisibility(View.GONE);
                }
                break;
            case REQUEST_CODE_MOD_PHONE:
                if(resultCode == Activity.RESULT_OK) {
                    // The phone is read again from LoginModel rather than from the returned data.
                    if(StrUtil.isNotEmpty(LoginModel.getLoginPhone())){
                        textViewCurPhone.setText(StrUtil.getMaskedMobileNo(LoginModel.getLoginPhone()));
                    }
                }
                break;
            case REQUEST_CODE_MOD_NAME:
                if(resultCode == Activity.RESULT_OK) {
                    textViewName.setText(LoginModel.getLoginName());
                }
                break;
            // On success the loaded person is marked authenticated. sitype is copied from the
            // returned personInfoEntity extra only when that extra is present, and then the label
            // is redrawn.
            case 333:
                if(resultCode == Activity.RESULT_OK) {
                    PersonInfoEntity bu_insurance = (PersonInfoEntity)data.getSerializableExtra("personInfoEntity");
                    personInfo.setAuth(true);
                    if( bu_insurance != null) {
                        personInfo.setSitype(bu_insurance.isSitype());
                    }
                    setAuthStatus();
                }
                break;
            case 55:
                if(resultCode == Activity.RESULT_OK) {
                    // Here the whole record is replaced with the returned extra before the label
                    // is redrawn.
                    personInfo = (PersonInfoEntity)data.getSerializableExtra("personInfoEntity");
                    setAuthStatus();
                }
                break;
        }
    }

    /**
     * ECardRouter gets the current personInfo and, through startRouter, calls one of two hooks:
     * the bu flow starts the SDK signing through startHenanEcard, and the local flow opens
     * LocalEcardInfoActivity.
     */
    private void getChannel() {
        new ECardRouter(AccountSettingActivity.this, personInfo) {
            @Override
            protected void onBuFlow() {
                startHenanEcard();
            }

            @Override
            protected void onLocalFlow(){
                LocalEcardInfoActivity.startLocalEcard(AccountSettingActivity.this, personInfo);
            }
        }.startRouter();
    }

    /**
     * 启动河南社保签约流程
     */
    private void startHenanEcard() {

        // Set before leaving for the SDK so the next onResume schedules the delayed reload.
        isEsscLoaded = true;

        // Both SDK callbacks do nothing, so the authentication status here changes only through
        // the reload that onResume schedules.
        PKSDK.getInstance().signAndIssue(AccountSettingActivity.this,
                "LYCSYKT",
                personInfo.getId(),
                personInfo.getName(),
                personInfo.getIdCardNo(),
                "",
                "",
                new DataCallBack() {
                    @Override
                    public void onPKSDKError(String data) {
                    }

                    @Override
                    public void onPKSDKResult(String data) {
                    }
                });
    }

    /**
     * Asks the server for a sign string for the current city and person, opens EsscSDK at the main
     * URL followed by "?" and that string, and sends the SDK's result to a bind or an unbind call
     * depending on its action type.
     */
    private void getSignForECard(){

        PersistentCookieStore cookies = new PersistentCookieStore(this);
        String baseUrl = HttpHelper.loadBaseHttpUrl(AccountSettingActivity.this);
        NRestAdapter<EcardNetOperate> restAdapter = new NRestAdapter<>(AccountSettingActivity.this, baseUrl, EcardNetOperate.class).setCookie(cookies);
        EcardNetOperate service = restAdapter.create();
        if (service == null) return;

        String currCityId = CityUtils.getCityId(AccountSettingActivity.this);
        // The city ID is stored on personInfo as an int and sent in the sign request as the
        // original string.
        personInfo.setCityId(Integer.parseInt(currCityId));

        ECardSignDto signParam = new ECardSignDto();
        signParam.setCityId(currCityId);
        signParam.setIdNo(personInfo.getIdCardNo());
        signParam.setName(personInfo.getName());

        // Unauthenticated people request sign type "1"; authenticated ones request "2" and also
        // send their stored mgwId as the sign number.
        String signType = "1";
        if(personInfo.isAuth()){
            signType = "2";
            signParam.setSignNo(personInfo.getMgwId());
        }

        if(loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        service.getSign(signType, "0", signParam, new NCallback<String>(AccountSettingActivity.this,String.class) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, String response) {

                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                // An empty response does not open the SDK; the dialog has already been hidden
                // above.
                if(StrUtil.isNotEmpty(response)) {
                    EsscSDK.getInstance().startSdk(AccountSettingActivity.this,
                            Biap.getInstance().getMainUrl() + "?" + response,
                            new ESSCCallBack() {
                                @Override
                                public void onESSCResult(String data) {

                                    try{
                                        // Any exception while decoding the result or comparing its
                                        // action type is caught and logged, and that result is
                                        // dropped.
                                        EsscResultData bu_data = JsonUtil.decode(data, EsscResultData.class);
                                        // The sign number is stored before the action type is
                                        // checked, so codes that match neither branch still update
                                        // mgwId.
                                        personInfo.setMgwId(bu_data.getSignNo());

                                        // 绑定卡信息, 并更新个人信息
                                        if(bu_data.getActionType().equals("001") ||
                                                bu_data.getActionType().equals("005") ||
                                                bu_data.getActionType().equals("006")){
                                            checkBindCardBu(bu_data.getSignNo(), bu_data.getActionType());
                                        }

                                        // 如果是解绑定, 则解绑卡信息, 然后更新个人信息
                                        else if(bu_data.getActionType().equals("003")){
                                            unbindCardBu(bu_data.getActionType());
                                        }
                                    }
                                    catch (Exception e){
                                        LogUtil.e(AccountSettingActivity.class, e.getMessage());
                                    }
                                }
                            });
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {

                // 服务端发生错误
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(message)) {
                    Toast.makeText(AccountSettingActivity.this, message, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(AccountSettingActivity.class, message);

                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }


    /**
     * Attaches a ValidRequest holding the sign number to personInfo and posts the whole record
     * with the action type, then applies the server's updated record.
     */
    private void checkBindCardBu(String signNo, String actionType){

        PersistentCookieStore cookies = new PersistentCookieStore(this);
        String baseUrl = HttpHelper.loadBaseHttpUrl(AccountSettingActivity.this);
        NRestAdapter<EcardNetOperate> restAdapter = new NRestAdapter<>(AccountSettingActivity.this, baseUrl, EcardNetOperate.class).setCookie(cookies);
        EcardNetOperate service = restAdapter.create();
        if (service == null) return;

        ValidRequest request = new ValidRequest();
        request.setSignNo(signNo);
        personInfo.setValidRequest(request);

        if(loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        service.bindCardBu(actionType, personInfo, new NCallback<PersonInfoEntity>(AccountSettingActivity.this,PersonInfoEntity.class) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity response) {

                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                if(response != null) {
                    // The server's record replaces personInfo. The self relation is turned into a
                    // string because getRelation returns one.
                    personInfo = response;
                    String relation = String.valueOf(PersonRelation.self.ordinal());
                    // 如果已选择的就诊人是系统当前的成员, 则更新已选择的就诊人信息
                    if(InsuranceUtils.hasSelectedInsurance(AccountSettingActivity.this)) {
                        PersonInfoEntity entity = InsuranceUtils.getInsurance(AccountSettingActivity.this);
                        if(personInfo.getId().equals(entity.getId())) {
                            InsuranceUtils.saveInsurance(AccountSettingActivity.this, personInfo);
                        }
                    }

                    // 如果更新的个人信息是当前用户, 则更新用户等级和认证信息
                    if(relation.equals(personInfo.getRelation())){
                        // For the self entry the stored user level becomes "l2" and the AuthExtra
                        // is replaced; the saved self record is then marked authenticated and
                        // sitype.
                        LoginModel.Instance(AccountSettingActivity.this).saveUserLevel("l2");
                        LoginModel.Instance(AccountSettingActivity.this).saveAuthExtra(new AuthExtra("410300", "河南洛阳医保"));

                        PersonInfoEntity self = InsuranceUtils.getSelf(AccountSettingActivity.this);
                        if(self != null) {
                            self.setAuth(true);
                            self.setSitype(true);
                        }
                        InsuranceUtils.saveSelf(AccountSettingActivity.this, self);
                    }


                    // The label is set directly to the same style setAuthStatus uses for an
                    // authenticated sitype record.
                    textViewAuth.setTextColor(getResources().getColor(R.color.blue_orginal));
                    textViewAuth.setText(R.string.insurance_addmod_auth_certified_si);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {

                // 服务端发生错误
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(message)) {
                    Toast.makeText(AccountSettingActivity.this, message, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(AccountSettingActivity.class, message);

                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * Asks the server to unbind by person ID and action type, and on success reverses the local
     * authentication state.
     */
    private void unbindCardBu(String actionType){

        PersistentCookieStore cookies = new PersistentCookieStore(this);
        String baseUrl = HttpHelper.loadBaseHttpUrl(AccountSettingActivity.this);
        NRestAdapter<EcardNetOperate> restAdapter = new NRestAdapter<>(AccountSettingActivity.this, baseUrl, EcardNetOperate.class).setCookie(cookies);
        EcardNetOperate service = restAdapter.create();
        if (service == null) return;

        if(loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        service.unbindCardBu(personInfo.getId(), actionType, new NCallback<String>(AccountSettingActivity.this,String.class) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, String response) {

                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                // Only a response of exactly "OK" counts as success; any other body leaves local
                // state unchanged apart from hiding the dialog.
                if("OK".equals(response)) {
                    // The SDK is closed before the local state is reset, and personInfo is kept
                    // but marked unauthenticated.
                    EsscSDK.getInstance().closeSDK();

                    personInfo.setAuth(false);
                    String relation = String.valueOf(PersonRelation.self.ordinal());

                    // 如果已选择的就诊人是系统当前的成员, 则更新已选择的就诊人信息
                    if(InsuranceUtils.hasSelectedInsurance(AccountSettingActivity.this)) {
                        PersonInfoEntity entity = InsuranceUtils.getInsurance(AccountSettingActivity.this);
                        if(personInfo.getId().equals(entity.getId())) {
                            InsuranceUtils.saveInsurance(AccountSettingActivity.this, personInfo);
                        }
                    }

                    // 如果更新的个人信息是当前用户, 则更新用户等级和认证信息
                    if(relation.equals(personInfo.getRelation())){
                        // For the self entry the level goes back to "l1", the same AuthExtra is
                        // saved again, and the saved self record loses its authentication flag.
                        LoginModel.Instance(AccountSettingActivity.this).saveUserLevel("l1");
                        LoginModel.Instance(AccountSettingActivity.this).saveAuthExtra(new AuthExtra("410300", "河南洛阳医保"));

                        PersonInfoEntity self = InsuranceUtils.getSelf(AccountSettingActivity.this);
                        if(self != null) {
                            self.setAuth(false);
                        }
                        InsuranceUtils.saveSelf(AccountSettingActivity.this, self);
                    }

                    // The label is set directly to the unauthorized style, as setAuthStatus would
                    // for an unauthenticated record.
                    textViewAuth.setTextColor(getResources().getColor(R.color.gray_hint));
                    textViewAuth.setText(R.string.insurance_addmod_auth_unauthorized);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {

                // 服务端发生错误
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(message)) {
                    Toast.makeText(AccountSettingActivity.this, message, Toast.LENGTH_LONG).show();
                }
                LogUtil.e(AccountSettingActivity.class, message);

                if(loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }
}
