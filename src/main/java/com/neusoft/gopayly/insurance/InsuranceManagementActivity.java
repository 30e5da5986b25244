/*
 * Shows the logged-in user's insured family members in a pull-to-refresh list, and lets the user
 * add a member, pick one, or open a member's health-card flow. onCreate runs initView, initData
 * and initEvent in that order, and the list is first fetched in onResume. The list is fetched
 * again on a pull, after an add or edit screen returns RESULT_OK, and after returning from the
 * card SDK; each fetch refills the shared insuranceList that the adapter shows. A member limit
 * fetched once per creation caps jumpToAdd, and a picked member goes back to the caller as an
 * activity result or, below API 21, as a bus event. The sign, bind and unbind requests update the
 * stored selected and self records and the account's user level.
 */
package com.neusoft.gopayly.insurance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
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
import com.neusoft.gopayly.base.utils.BusProvider;
import com.neusoft.gopayly.base.utils.LogUtil;
import com.neusoft.gopayly.base.utils.StrUtil;
import com.neusoft.gopayly.city.utils.CityUtils;
import com.neusoft.gopayly.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayly.core.ui.activity.SiActivity;
import com.neusoft.gopayly.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopayly.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayly.ecard.LocalEcardInfoActivity;
import com.neusoft.gopayly.ecard.data.ECardSignDto;
import com.neusoft.gopayly.ecard.data.EsscResultData;
import com.neusoft.gopayly.ecard.data.ValidRequest;
import com.neusoft.gopayly.ecard.net.EcardNetOperate;
import com.neusoft.gopayly.ecard.util.ECardRouter;
import com.neusoft.gopayly.function.account.LoginModel;
import com.neusoft.gopayly.function.account.data.AuthExtra;
import com.neusoft.gopayly.function.actionbar.SiActionBar;
import com.neusoft.gopayly.insurance.adapter.InsuranceListAdapter;
import com.neusoft.gopayly.insurance.data.AgentEvent;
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
 * Screen holding the member list; getLimitedNum, selectInsurance and gotoEcard are its public
 * entry points besides the lifecycle methods.
 */
public class InsuranceManagementActivity extends SiActivity {
	/**
	 * Request code used for the add screen and also the result code set on back; its value 0
	 * equals Activity.RESULT_CANCELED.
	 */
	public static final int ACTIVITY_RESULT_ADD = 0;
	/**
	 * Request code handled like ACTIVITY_RESULT_ADD in onActivityResult, and the default request
	 * code in the AgentEvent posted by selectInsurance.
	 */
	public static final int ACTIVITY_RESULT_MOD = 1;
	/**
	 * Intent extra key whose int value is forwarded as the request code of the AgentEvent posted
	 * below API 21.
	 */
	public static final String REQUEST_CODE = "REQUEST_CODE";

	private PullToRefreshListView insuranceListView;
	private ListView realListView;
	private RelativeLayout emptyView;
	private ImageView emptyLogo;
	private TextView emptyLabel;
	private TextView emptyNetLabel;
	private InsuranceListAdapter insuranceListAdapter;
	private List<PersonInfoEntity> insuranceList;
	private Button buttonActionAdd;
	private ActionBar actionBar;
	/**
	 * Read from the launching intent in getIntentData before being handed to the adapter; defaults
	 * to true when the extra is absent.
	 */
	private boolean isSelectMode = true;
	/**
	 * Only read from the intent when isSelectMode is true; otherwise it stays false.
	 */
	private boolean canSelectUnauthorized = false;
	/**
	 * Member limit from the server: 0 means jumpToAdd enforces no limit, and a failed request or a
	 * null or negative reply falls back to 0.
	 */
	private int limitedNum = 0;
	private DrugLoadingDialog loadingDialog;
	/**
	 * Makes the first onResume fetch with the loading dialog and every later one without it.
	 */
	private boolean isFirst = true;
    private BroadcastReceiver broadcastReceiver;
	/**
	 * Set when the card SDK is launched so that the next onResume delays its refresh; that
	 * onResume clears it.
	 */
	private boolean isEsscLoaded = false;
	/**
	 * Created on the main thread, so posted runnables run there; onDestroy clears anything still
	 * pending.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_management);

		// initView must run first because the other two steps use its views; initData builds
		// insuranceList and the receiver, which initEvent then passes to the adapter and
		// registers.
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		insuranceListView = (PullToRefreshListView) findViewById(R.id.insuranceListView);
		emptyView = (RelativeLayout) findViewById(R.id.emptyView);
		emptyLogo = (ImageView) findViewById(R.id.emptyLogo);
		emptyLabel = (TextView) findViewById(R.id.emptyLabel);
		emptyNetLabel = (TextView) findViewById(R.id.emptyNetLabel);

		realListView = insuranceListView.getRefreshableView();
		// Only a pull down from the top triggers a refresh, and the list can still scroll while
		// the refresh runs.
		insuranceListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		insuranceListView.setScrollingWhileRefreshingEnabled(true);

		loadingDialog = DrugLoadingDialog.createProgrssDialog(this);

		// Stays hidden until a fetch returns an empty list, at which point getInsuranceList
		// attaches it as the list's empty view.
		emptyView.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		// onBackPressed is not followed by a return, so the rest of the setup still runs after it.
		if (!LoginModel.hasLogin()) {
			onBackPressed();
		}
		// Runs before initEvent so the adapter is built with the select-mode flags from the
		// intent.
		getIntentData();
		// The second listener serves the right-hand button, which goes through jumpToAdd and its
		// member-limit check.
		actionBar = SiActionBar.getTitleBackButtonActionBar(
				getSupportActionBar(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						jumpToAdd();
					}
				}, getResources().getString(R.string.insurance_new), getResources().getString(R.string.insurance_title));
		//实例化添加按钮
		buttonActionAdd = (Button) actionBar.getCustomView().findViewById(
				R.id.buttonRight);

		// The single list instance given to the adapter; fetches clear and refill it rather than
		// assigning a new list.
		insuranceList = new ArrayList<PersonInfoEntity>();
        // Leaves the screen when the logout action string is broadcast; initEvent registers it and
        // onDestroy unregisters it.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("MAINACTIVITY_LOGOUT_ACTION".equals(action)) {
                    onBackPressed();
                }
            }
        };
	}

	@Override
	protected void initEvent() {
		insuranceListAdapter = new InsuranceListAdapter(this, insuranceList,
				isSelectMode, canSelectUnauthorized);

		insuranceListView.setAdapter(insuranceListAdapter);
		// A pull refreshes with showLoading false, so only the pull header shows progress.
		insuranceListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> listViewListViewPullToRefreshBase) {
				getInsuranceList(false);
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction( "MAINACTIVITY_LOGOUT_ACTION" ) ;
		registerReceiver( broadcastReceiver , filter ) ;

		// Fetched once per creation; pulls and resumes do not refresh the limit.
		getInsuranceLimited();
	}

    @Override
    protected void onResume() {
        super.onResume();
		// Worked cases: the first resume fetches with the dialog; a resume after startHenanEcard
		// waits 5000 ms before a silent fetch; any other resume fetches silently at once.
		if (isFirst) {
			isFirst = false;
			getInsuranceList(true);
		} else {
			if (isEsscLoaded) {
				isEsscLoaded = false;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getInsuranceList(false);
					}
				}, 5000l);

			} else {
				getInsuranceList(false);
			}
		}
    }

	//goback request code
	@Override
	public void onBackPressed() {
		// Sets result code 0 before the default back handling finishes the activity; this also
		// runs when the login and logout checks call it.
		setResult(ACTIVITY_RESULT_ADD);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Pairs with registerReceiver in initEvent, and removeCallbacksAndMessages(null) drops a
        // delayed refresh that has not run yet.
        unregisterReceiver(broadcastReceiver);
		handler.removeCallbacksAndMessages(null);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (null == intent) {
			setResult(ACTIVITY_RESULT_ADD);
			this.finish();
		}
		isSelectMode = intent.getBooleanExtra("isSelectMode", true);
		if (isSelectMode) {
			canSelectUnauthorized = intent.getBooleanExtra("canSelectUnauthorized",
					false);
		}
	}

	/**
	 * Asks the server for the member limit; the reply only sets limitedNum and redraws the list.
	 */
	private void getInsuranceLimited() {
		// Unlike the list request, this proxy is built without the persistent cookie store.
		InsuranceNetOperate insuranceNetOperate = new NRestAdapter<>(
				this, HttpHelper.loadBaseHttpUrl(this),
				InsuranceNetOperate.class)
				.create();
		// If the service proxy can't be created, the refresh header is stopped and no request is
		// sent.
		if (null == insuranceNetOperate) {
			insuranceListView.onRefreshComplete();
			return;
		}
		if (null != loadingDialog && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		insuranceNetOperate.getInsuranceMaxNum(new NCallback<Integer>(this,
				new TypeReference<Integer>() {
				}) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers,
					Integer object) {
				// Example: a reply of 5 stores 5, while null or -1 stores 0 and turns the limit
				// off.
				if (null != object && object >= 0) {
					limitedNum = object;
				} else {
					limitedNum = 0;
				}
				insuranceListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers,
					int errorCode, String errorMessage, Throwable exception) {
				limitedNum = 0;
				insuranceListAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * showLoading is true only for the first resume after creation.
	 */
	private void getInsuranceList(boolean showLoading) {
		// The persistent cookie store is attached so the request carries the saved session
		// cookies.
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		InsuranceNetOperate insuranceNetOperate = new NRestAdapter<>(
				this, HttpHelper.loadBaseHttpUrl(this),
				InsuranceNetOperate.class).setCookie(cookieStore)
				.create();
		if (null == insuranceNetOperate) {
			insuranceListView.onRefreshComplete();
			return;
		}
		// The dialog is shown only when showLoading asks for it and it is not already visible, so
		// overlapping requests share one dialog.
		if (showLoading && null != loadingDialog && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		insuranceNetOperate.getList(new NCallback<List<PersonInfoEntity>>(
				this, new TypeReference<List<PersonInfoEntity>>() {
		}) {
			@Override
			public void onSuccess(
					int statusCode,
					List<Header> headers,
					List<PersonInfoEntity> object) {
				// Cleared and refilled in place, so the list object passed to the adapter in
				// initEvent stays the one it shows.
				insuranceList.clear();
				insuranceList.addAll(object);
				insuranceListAdapter.notifyDataSetChanged();
				insuranceListView.onRefreshComplete();
				if (null != loadingDialog && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				// Only an empty result sets the empty view: the network label is hidden and the
				// no-members image and hint are shown.
				if (insuranceList.size() == 0) {
					emptyNetLabel.setVisibility(View.GONE);
					emptyLogo.setVisibility(View.VISIBLE);
					emptyLabel.setVisibility(View.VISIBLE);
					emptyLogo.setImageResource(R.drawable.pic_jtcy);
					emptyLabel.setText("暂无家庭成员信息，请点击右上角\n“添加”按钮进行相应操作！");
					insuranceListView.setEmptyView(emptyView);
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers,
					int errorCode, String errorMessage, Throwable exception) {
				if (null != loadingDialog && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				// Only error codes from -9 to 9 that come with a message are shown to the user;
				// for example, 404 or an empty message is only logged.
				if (errorCode > -10 && errorCode < 10
						&& StrUtil.isNotEmpty(errorMessage))
					Toast.makeText(InsuranceManagementActivity.this,
							errorMessage, Toast.LENGTH_LONG).show();
				LogUtil.e(InsuranceManagementActivity.class, errorMessage);
				insuranceListView.onRefreshComplete();
			}
		});
	}

	private void jumpToAdd() {
		// Example: with a limit of 5 and 5 members the add is refused with a toast; with a limit
		// of 0 any count goes on to the add screen.
		if (limitedNum > 0 && insuranceList.size() >= limitedNum) {
			Toast.makeText(this, getString(R.string.insurance_add_limited),
					Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent();
		// The base-info screen receives OperaterType.add, and its RESULT_OK reply to request code
		// 0 triggers a silent refresh in onActivityResult.
		intent.putExtra("OperaterType", OperaterType.add);
		intent.setClass(this, InsuranceBaseInfoActivity.class);
		startActivityForResult(intent, ACTIVITY_RESULT_ADD);
	}

	public int getLimitedNum() {
		return limitedNum;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or result code leaves the list unchanged.
		if ((requestCode == ACTIVITY_RESULT_ADD || requestCode == ACTIVITY_RESULT_MOD)
				&& resultCode == RESULT_OK) {
			getInsuranceList(false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Packs the entity under the key PersonInfoEntity, returns it to the caller and finishes this
	 * screen.
	 */
	public void selectInsurance(PersonInfoEntity entity) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("PersonInfoEntity", entity);
		intent.putExtras(bundle);
		// Below API 21 the result goes out through the event bus, carrying the caller's
		// REQUEST_CODE extra (default 1), instead of through setResult.
		if (Build.VERSION.SDK_INT < 21) {
			BusProvider.getInstance().post(
					new AgentEvent(getIntent().getIntExtra(REQUEST_CODE,
						ACTIVITY_RESULT_MOD), RESULT_OK, intent));
		} else {
			setResult(RESULT_OK, intent);
		}
		this.finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// As in initData, no return follows onBackPressed.
		if (!LoginModel.hasLogin()) {
			onBackPressed();
		}
		if (null != intent) {
			// Reads the key personInfoEntity, which starts with a lowercase letter, unlike the key
			// that selectInsurance writes.
			PersonInfoEntity personInfoEntity = (PersonInfoEntity) intent
					.getSerializableExtra("personInfoEntity");
			if (null != personInfoEntity) {
				selectInsurance(personInfoEntity);
			}
		}
	}

	/**
	 * ECardRouter chooses between the two flows: the local flow opens the local card screen, and
	 * the other launches the SDK through startHenanEcard.
	 */
	public void gotoEcard(final PersonInfoEntity personInfoEntity) {
		// 进个人健康卡地方
        ECardRouter ecardRouter = new ECardRouter(this, personInfoEntity) {
            @Override
            protected void onLocalFlow() {
                LocalEcardInfoActivity.startLocalEcard(InsuranceManagementActivity.this,personInfoEntity);
			}
            @Override
            protected void onBuFlow() {
				startHenanEcard(personInfoEntity);
            }
        };
        ecardRouter.startRouter();
	}

	/**
	 * 河南易健康卡
	 * @param personInfoEntity
     */
	private void startHenanEcard(final PersonInfoEntity personInfoEntity) {
		// Tells the next onResume to wait 5 seconds before refreshing the list.
		isEsscLoaded = true;
		// Sends the member id, name and ID card number plus two empty strings; both callbacks
		// ignore their strings, so the list is updated only by that delayed refresh.
		PKSDK.getInstance().signAndIssue(this, "LYCSYKT",personInfoEntity.getId(),
				personInfoEntity.getName(),
				personInfoEntity.getIdCardNo(), "", "",
				new DataCallBack() {
					@Override
					public void onPKSDKError(String s) {
					}

					@Override
					public void onPKSDKResult(String s) {
					}
				});
	}

	/**
	 * Fetches a signed query string from the server, opens the card SDK with it, and sends the
	 * SDK's result on to binding or unbinding.
	 */
	private void getSignForECard(final PersonInfoEntity personInfoEntity) {
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		EcardNetOperate operate = new NRestAdapter<>(this,
				HttpHelper.loadBaseHttpUrl(this),
				EcardNetOperate.class).setCookie(cookieStore).create();
		if (null == operate) {
			return;
		}

		String cityId = CityUtils.getCityId(this);
		// Integer.parseInt throws NumberFormatException for a non-numeric city id, before any
		// request is made.
		personInfoEntity.setCityId(Integer.parseInt(cityId));
		ECardSignDto eCardSignDto = new ECardSignDto();
		eCardSignDto.setCityId(cityId);
		eCardSignDto.setIdNo(personInfoEntity.getIdCardNo());
		eCardSignDto.setName(personInfoEntity.getName());
		// Authorized members use sign type 2 and send their stored mgwId as the sign number;
		// others use sign type 1 with no sign number.
		String signType = personInfoEntity.isAuth() ? "2" : "1";
		String appType = "0";
		if (personInfoEntity.isAuth()) {
			eCardSignDto.setSignNo(personInfoEntity.getMgwId());
		}
		if (null != loadingDialog && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		operate.getSign(signType, appType, eCardSignDto, new NCallback<String>(
				this, String.class) {
			@Override
			public void onSuccess(int statusCode, List<Header> headers,
					String object) {
				if (null != loadingDialog && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
				// A null or empty sign skips the SDK; otherwise the SDK URL is the main URL, a
				// question mark, then the server string.
				if (StrUtil.isNotEmpty(object)) {
					EsscSDK.getInstance().startSdk(InsuranceManagementActivity.this,
							Biap.getInstance().getMainUrl() + "?" + object,
							new ESSCCallBack() {
								@Override
								public void onESSCResult(String json) {
									try {
										EsscResultData esscResultData = JsonUtil
												.decode(json, EsscResultData.class);
										// The sign number from the SDK result is stored on the
										// entity before the action type is checked.
										personInfoEntity
												.setMgwId(esscResultData.getSignNo());
										// Action types 001, 005 and 006 go to checkBindCardBu, 003
										// goes to unbindCardBu, and any other type only updates
										// mgwId; a decode failure or a missing action type is
										// caught and logged.
										if (esscResultData.getActionType().equals(
												"001")
												|| esscResultData.getActionType()
												.equals("005")
												|| esscResultData.getActionType()
												.equals("006")) {
											checkBindCardBu(personInfoEntity,
													esscResultData.getSignNo(),
													esscResultData.getActionType());
										} else if (esscResultData.getActionType()
												.equals("003")) {
											unbindCardBu(personInfoEntity,
													esscResultData.getActionType());
										}
									} catch (Exception e) {
										LogUtil.e(InsuranceManagementActivity.class, e.getMessage());
									}
								}
							});
				}
			}

			@Override
			public void onFailure(int statusCode, List<Header> headers,
					int errorCode, String errorMessage, Throwable exception) {
				if (errorCode > -10 && errorCode < 10
						&& StrUtil.isNotEmpty(errorMessage))
					Toast.makeText(InsuranceManagementActivity.this,
							errorMessage, Toast.LENGTH_LONG).show();
				LogUtil.e(InsuranceManagementActivity.class, errorMessage);
				if (null != loadingDialog && loadingDialog.isShow()) {
					loadingDialog.hideLoading();
				}
			}
		});
	}


	private void checkBindCardBu(final PersonInfoEntity personInfoEntity,
			String signNo, final String actionType) {
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		EcardNetOperate operate = new NRestAdapter<>(this,
				HttpHelper.loadBaseHttpUrl(this),
				EcardNetOperate.class).setCookie(cookieStore).create();
		if (null == operate) {
			return;
		}
		// The sign number travels in a ValidRequest set on the entity that is passed to
		// bindCardBu.
		ValidRequest validRequest = new ValidRequest();
		validRequest.setSignNo(signNo);
		personInfoEntity.setValidRequest(validRequest);
		if (null != loadingDialog && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		operate.bindCardBu(actionType, personInfoEntity,
				new NCallback<PersonInfoEntity>(this, PersonInfoEntity.class) {
					@Override
					public void onSuccess(int statusCode, List<Header> headers,
							PersonInfoEntity object) {
						if (null != loadingDialog && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
						// When an entity is returned, the stored selected member is overwritten
						// only if its id matches.
						if (null != object) {
							if (InsuranceUtils.hasSelectedInsurance(
									InsuranceManagementActivity.this)) {
									PersonInfoEntity selectingPerson = InsuranceUtils
											.getInsurance(InsuranceManagementActivity.this);
									if (object.getId().equals(selectingPerson.getId())) {
										InsuranceUtils.saveInsurance(
												InsuranceManagementActivity.this,
												object);
									}
							}
							// Relation holds the PersonRelation ordinal as a string, so the
							// account holder is found by comparing with
							// String.valueOf(self.ordinal()).
							if (String.valueOf(PersonRelation.self.ordinal())
									.equals(object.getRelation())) {
								// For the account holder, the user level becomes l2, the auth
								// extra is saved, and the stored self record gets auth and sitype
								// set to true.
								LoginModel.Instance(
										InsuranceManagementActivity.this)
										.saveUserLevel("l2");


                                AuthExtra authExtra = new AuthExtra("410300", "河南洛阳医保");
                                LoginModel.Instance(InsuranceManagementActivity.this).saveAuthExtra(authExtra);
								// This local variable shadows the parameter; it holds the stored
								// self record, not the server reply.
								PersonInfoEntity personInfoEntity = InsuranceUtils
										.getSelf(InsuranceManagementActivity.this);
								if (null != personInfoEntity) {
									personInfoEntity.setAuth(true);
									personInfoEntity.setSitype(true);
								}
								InsuranceUtils.saveSelf(
										InsuranceManagementActivity.this,
										personInfoEntity);
							}

							if (null != insuranceListAdapter) {
								insuranceListAdapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
						int errorCode, String errorMessage, Throwable exception) {
						if (errorCode > -10 && errorCode < 10
								&& StrUtil.isNotEmpty(errorMessage))
							Toast.makeText(InsuranceManagementActivity.this,
									errorMessage, Toast.LENGTH_LONG).show();
						LogUtil.e(InsuranceManagementActivity.class, errorMessage);
						if (null != loadingDialog && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
					}
				});
	}

	private void unbindCardBu(final PersonInfoEntity personInfoEntity,
			final String actionType) {
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		EcardNetOperate operate = new NRestAdapter<>(this,
				HttpHelper.loadBaseHttpUrl(this),
				EcardNetOperate.class).setCookie(cookieStore).create();
		if (null == operate) {
			return;
		}
		if (null != loadingDialog && !loadingDialog.isShow()) {
			loadingDialog.showLoading(null);
		}
		// Sends the member id and the action type; only the exact reply OK counts as success, and
		// any other reply changes nothing.
		operate.unbindCardBu(personInfoEntity.getId(), actionType,
				new NCallback<String>(this, String.class) {
					@Override
					public void onSuccess(int statusCode, List<Header> headers,
							String object) {
						if (null != loadingDialog && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
						if ("OK".equals(object)) {
							// On OK the SDK is closed and the member loses auth; the account
							// holder then gets level l1 and only auth cleared on the stored self
							// record.
							EsscSDK.getInstance().closeSDK();
							personInfoEntity.setAuth(false);
							if (InsuranceUtils
									.hasSelectedInsurance(InsuranceManagementActivity.this)) {
								PersonInfoEntity selectingPerson = InsuranceUtils
										.getInsurance(InsuranceManagementActivity.this);
								if (personInfoEntity.getId().equals(selectingPerson.getId())) {
									InsuranceUtils.saveInsurance(
											InsuranceManagementActivity.this,
											personInfoEntity);
								}
							}
							if (String.valueOf(PersonRelation.self.ordinal())
									.equals(personInfoEntity.getRelation())) {
								LoginModel.Instance(
										InsuranceManagementActivity.this)
										.saveUserLevel("l1");

                                AuthExtra authExtra = new AuthExtra("410300", "河南洛阳医保");
                                LoginModel.Instance(InsuranceManagementActivity.this).saveAuthExtra(authExtra);
								PersonInfoEntity personInfoEntity = InsuranceUtils
										.getSelf(InsuranceManagementActivity.this);
								if (null != personInfoEntity) {
									personInfoEntity.setAuth(false);
								}
								InsuranceUtils.saveSelf(
										InsuranceManagementActivity.this,
										personInfoEntity);
							}
							if (null != insuranceListAdapter) {
								insuranceListAdapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, List<Header> headers,
							int errorCode, String errorMessage,
							Throwable exception) {
						// Uses the same toast-or-log rule as the other failure handlers, then
						// hides the dialog.
						if (errorCode > -10 && errorCode < 10
								&& StrUtil.isNotEmpty(errorMessage)) {
							Toast.makeText(InsuranceManagementActivity.this,
									errorMessage, Toast.LENGTH_LONG).show();
						}
						LogUtil.e(InsuranceManagementActivity.class, errorMessage);
						if (null != loadingDialog && loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
					}
				});
	}

	/**
	 * Passed as the OperaterType extra to the base-info screen; this class only ever sends add.
	 */
	public enum OperaterType {
		add, delete, update
	}
}
