/*
 * Shows one insured person's basic social insurance record and first makes sure a person is chosen
 * and authenticated. The person comes from the "Aid" extra, from DefaultInsuranceAgent, or from a
 * result of the select, add or authentication screens. Each of those paths stores the person in
 * currentAid and personInfo. A person who is both authenticated and of the right type goes to
 * getSiResult, which runs queryBase and fills the text views. Any other person gets the
 * authentication popup, whose okay button starts an ECardAgent check. Below API 21, results arrive
 * as AgentEvent on the bus instead of through onActivityResult, and both handlers treat them the
 * same way.
 */
package com.neusoft.gopayly.siquery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayly.R;
import com.neusoft.gopayly.base.http.HttpHelper;
import com.neusoft.gopayly.base.net.NCallback;
import com.neusoft.gopayly.base.net.NRestAdapter;
import com.neusoft.gopayly.base.ui.DrugLoadingDialog;
import com.neusoft.gopayly.base.utils.BusProvider;
import com.neusoft.gopayly.base.utils.StrUtil;
import com.neusoft.gopayly.base.utils.StringUtil;
import com.neusoft.gopayly.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayly.core.ui.activity.SiActivity;
import com.neusoft.gopayly.ecard.util.ECardAgent;
import com.neusoft.gopayly.function.actionbar.SiActionBar;
import com.neusoft.gopayly.hrss.data.SiExtEntity;
import com.neusoft.gopayly.hrss.data.XinXiangRequest;
import com.neusoft.gopayly.hrss.net.HrssNetOperate;
import com.neusoft.gopayly.insurance.InsuranceAuthInfoActivity;
import com.neusoft.gopayly.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopayly.insurance.InsuranceManagementActivity;
import com.neusoft.gopayly.insurance.data.AgentEvent;
import com.neusoft.gopayly.insurance.data.PersonInfoEntity;
import com.neusoft.gopayly.insurance.utils.DefaultInsuranceAgent;
import com.squareup.otto.Subscribe;

import java.text.MessageFormat;
import java.util.List;

import retrofit.client.Header;

public class SiQueryActivity extends SiActivity {
	/**
	 * 点击部分选择框请求
	 */
	public final static int REQUEST_CODE_INSURANCE_SELECT = 1;
	/**
	 * 验证失败点击添加栏
	 */
	public final static int REQUEST_CODE_INSURANCE_ADD = 2;

	/**
	 * Id of the person being queried: set from the "Aid" extra, replaced whenever a person is
	 * selected, added or authenticated, and set to null when the agent reports no person.
	 */
	private String currentAid;

	private DefaultInsuranceAgent defaultInsuranceAgent;

	private LinearLayout layoutMain;

	private RelativeLayout layoutTitle;

	private TextView textViewTitle;
	private TextView textViewExt2;
	private TextView textViewExt3;
	private TextView textViewExt4;
	private TextView textViewExt5;
	private TextView textViewExt6;
	private TextView textViewExt7;
	private TextView textViewExt8;
	private TextView textViewExt9;
	private TextView textViewExt10;
	private TextView textViewExt11;
	private TextView textViewExt12;
	private TextView textViewExt13;
	private TextView textViewExt14;

	private DrugLoadingDialog loadingDialog;

	private PopupWindow popupWindowNeedAuth;
	private RelativeLayout popView;
	/**
	 * Window attributes captured when the popup is shown; the dismiss listener writes them back,
	 * so this is always set before the popup can be dismissed.
	 */
	private WindowManager.LayoutParams lp;
	/**
	 * Last person chosen; stays null while the screen was opened with only an Aid, and getSiResult
	 * prefers its id over currentAid.
	 */
	private PersonInfoEntity personInfo;
	/**
	 * Created anew on each okay tap, replacing any previous agent; onResume resumes it and
	 * onDestroy cancels it.
	 */
	private ECardAgent eCardAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_si_query);
		// Bus registration only below API 21, matching the unregister in onDestroy and the title
		// click, which on those versions starts the select screen without asking for a result.
		if (Build.VERSION.SDK_INT < 21) {
			BusProvider.getInstance().register(this);
		}
		// initView must run first, because the agent and query callbacks set up in initData use
		// loadingDialog and the text views.
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView() {
		layoutMain = (LinearLayout) findViewById(R.id.layoutMain);
		layoutTitle = (RelativeLayout) findViewById(R.id.layoutTitle);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);

		textViewExt2 = (TextView) findViewById(R.id.textViewExt2);
		textViewExt3 = (TextView) findViewById(R.id.textViewExt3);
		textViewExt4 = (TextView) findViewById(R.id.textViewExt4);
		textViewExt5 = (TextView) findViewById(R.id.textViewExt5);
		textViewExt6 = (TextView) findViewById(R.id.textViewExt6);
		textViewExt7 = (TextView) findViewById(R.id.textViewExt7);
		textViewExt8 = (TextView) findViewById(R.id.textViewExt8);
		textViewExt9 = (TextView) findViewById(R.id.textViewExt9);
		textViewExt10 = (TextView) findViewById(R.id.textViewExt10);
		textViewExt11 = (TextView) findViewById(R.id.textViewExt11);
		textViewExt12 = (TextView) findViewById(R.id.textViewExt12);
		textViewExt13 = (TextView) findViewById(R.id.textViewExt13);
		textViewExt14 = (TextView) findViewById(R.id.textViewExt14);

		loadingDialog = DrugLoadingDialog.createProgrssDialog(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once with no parent so it can later become the popup's content view.
		popView = (RelativeLayout) inflater.inflate(R.layout.view_insurance_auth_need_popup, null);
	}

	@Override
	protected void initData() {
		// Must run before the currentAid check below, which picks between a direct query and an
		// agent fetch.
		getIntentData();
		// 设置actionbar
		SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}, getResources().getString(R.string.hrss_query_title1));

		// With a person, the agent either queries right away or prompts for authentication; with
		// no person, it opens the add screen, and cancelling there finishes this activity.
		defaultInsuranceAgent = new DefaultInsuranceAgent(this) {
			@Override
			protected void onGetDataSuccess(final PersonInfoEntity entity) {
				if (loadingDialog != null) {
					if (loadingDialog.isShow()) {
						loadingDialog.hideLoading();
					}
				}

				if (entity != null) {
					textViewTitle.setText(entity.getName());
					currentAid = entity.getId();
					personInfo = entity;
					if (entity.isAuth() && entity.isSitype()) {
						getSiResult();
					} else {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								showNeedAuthAlert(MessageFormat.format(SiQueryActivity.this.getString(R.string.insurance_addmod_auth_req), entity.getName()), entity);
							}
						}, 200);
					}
				} else {
					currentAid = null;
					Intent intent = new Intent();
					intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
					intent.setClass(SiQueryActivity.this, InsuranceBaseInfoActivity.class);
					SiQueryActivity.this.startActivityForResult(intent, REQUEST_CODE_INSURANCE_ADD);
				}
			}

			@Override
			protected void onGetDataError(int statusCode, List<Header> headers, int errorCode, String rawResponse, Throwable throwable) {
				if (loadingDialog != null) {
					if (loadingDialog.isShow()) {
						loadingDialog.hideLoading();
					}
				}
			}
		};

		// An Aid passed in skips the agent and queries at once, with personInfo still null.
		// Otherwise the loading dialog is shown and the agent fetch starts 500 ms later, and
		// either agent callback hides the dialog.
		if (StrUtil.isNotEmpty(currentAid)) {
			getSiResult();
		} else {
			if (loadingDialog != null) {
				if (!loadingDialog.isShow()) {
					loadingDialog.showLoading(null);
				}
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					defaultInsuranceAgent.getData();
				}
			}, 500);
		}
	}

	/**
	 * 获取传递数据
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		// A missing extra gives null, which sends initData down the agent path.
		currentAid = intent.getStringExtra("Aid");
	}

	@Override
	protected void initEvent() {
		layoutTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SiQueryActivity.this, InsuranceManagementActivity.class);
				// Below API 21 the request code travels as an extra, and the outcome is handled by
				// onAgentEvent rather than onActivityResult.
				if (Build.VERSION.SDK_INT < 21) {
					intent.putExtra("REQUEST_CODE", REQUEST_CODE_INSURANCE_SELECT);
					startActivity(intent);
				} else {
					startActivityForResult(intent, REQUEST_CODE_INSURANCE_SELECT);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The select result is read under "PersonInfoEntity", but the add and authentication
		// results (333, started from the popup) are read under "personInfoEntity". Cancelling add
		// or authentication closes this screen, while cancelling a selection keeps the current
		// person.
		switch (requestCode) {
		case REQUEST_CODE_INSURANCE_SELECT:
			if (resultCode == RESULT_OK) {
				PersonInfoEntity entity = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
				textViewTitle.setText(entity.getName());
				currentAid = entity.getId();
				personInfo = entity;
				if (entity.isAuth() && entity.isSitype()) {
					getSiResult();
				} else {
					showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), entity.getName()), entity);
				}
			}
			break;
		case REQUEST_CODE_INSURANCE_ADD:
		case 333:
			if (resultCode == RESULT_OK) {
				PersonInfoEntity entity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
				textViewTitle.setText(entity.getName());
				currentAid = entity.getId();
				personInfo = entity;
				if (entity.isAuth() && entity.isSitype()) {
					getSiResult();
				} else {
					showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), entity.getName()), entity);
				}
			} else if (resultCode == RESULT_CANCELED) {
				finish();
			}
			break;
		}
	}

	/**
	 * A fresh adapter with the persistent cookie store is built on every call. If create returns
	 * null, only a toast is shown. Otherwise the dialog is shown, the success path fills the views
	 * when the body is non-null, and the failure path shows a toast and finishes the activity;
	 * both paths hide the dialog.
	 */
	private void getSiResult() {
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		NRestAdapter<HrssNetOperate> adapter = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this), HrssNetOperate.class);
		adapter.setCookie(cookieStore);
		HrssNetOperate netOperate = adapter.create();
		if (netOperate == null) {
			showToast(getResources().getString(R.string.list_empty));
			return;
		} else {
			if (loadingDialog != null) {
				if (!loadingDialog.isShow()) {
					loadingDialog.showLoading(null);
				}
			}

			XinXiangRequest request = new XinXiangRequest();
			// 仅由"Aid"传入时尚无人员信息，使用当前Aid
			request.setPersonId(personInfo != null ? personInfo.getId() : currentAid);
			netOperate.queryBase(request, new NCallback<SiExtEntity>(this, new TypeReference<SiExtEntity>() {
			}) {
				@Override
				public void onSuccess(int statusCode, List<Header> headers, SiExtEntity si) {
					if (si != null) {
						putSiInfoData(si);
					}

					if (loadingDialog != null) {
						if (loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, List<Header> headers, int errorCode, String serverMessage, Throwable throwable) {
					showToast("个人医疗基本信息异常");
					if (loadingDialog != null) {
						if (loadingDialog.isShow()) {
							loadingDialog.hideLoading();
						}
					}
					finish();
				}
			});
		}
	}

	/**
	 * A field is written only when its value is non-empty, so an empty value leaves whatever a
	 * previous query for another person put there.
	 */
	private void putSiInfoData(SiExtEntity si) {
		if (si != null) {
			if (StrUtil.isNotEmpty(si.getExt2())) {
				textViewExt2.setText(si.getExt2());
			}

			if (StrUtil.isNotEmpty(si.getExt3())) {
				textViewExt3.setText(si.getExt3());
			}

			if (StrUtil.isNotEmpty(si.getExt4())) {
				// The value is upper-cased before masking, so "abc" is passed on as "ABC".
				textViewExt4.setText(StringUtil.getMaskedIdNo(si.getExt4().toUpperCase()));
			}

			if (StrUtil.isNotEmpty(si.getExt5())) {
				textViewExt5.setText(si.getExt5());
			}

			if (StrUtil.isNotEmpty(si.getExt6())) {
				textViewExt6.setText(si.getExt6());
			}

			if (StrUtil.isNotEmpty(si.getExt7())) {
				textViewExt7.setText(si.getExt7());
			}

			if (StrUtil.isNotEmpty(si.getExt8())) {
				textViewExt8.setText(si.getExt8());
			}

			if (StrUtil.isNotEmpty(si.getExt9())) {
				textViewExt9.setText(si.getExt9());
			}

			if (StrUtil.isNotEmpty(si.getExt10())) {
				textViewExt10.setText(si.getExt10());
			}

			if (StrUtil.isNotEmpty(si.getExt11())) {
				textViewExt11.setText(si.getExt11());
			}

			if (StrUtil.isNotEmpty(si.getExt12())) {
				textViewExt12.setText(si.getExt12());
			}

			if (StrUtil.isNotEmpty(si.getExt13())) {
				textViewExt13.setText(si.getExt13());
			}

			if (StrUtil.isNotEmpty(si.getExt14())) {
				textViewExt14.setText(si.getExt14());
			}
		}
	}

	/**
	 * The popup is built on the first call only. Each call shows it again with its own message,
	 * and the okay handler takes the person that the caller has just set.
	 */
	private void showNeedAuthAlert(String message, final PersonInfoEntity personInfo) {
		// All setup, including the okay handler, happens only on the first call; later calls just
		// change the note text and show the popup.
		if (popupWindowNeedAuth == null) {
			popupWindowNeedAuth = new PopupWindow(popView);
			// Width is four fifths of the visible frame's right edge, for example 1080 * 4 / 5 =
			// 864.
			popupWindowNeedAuth.setWidth(caculateScreenWidth() * 4 / 5);
			popupWindowNeedAuth.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindowNeedAuth.update();
			popupWindowNeedAuth.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popupWindowNeedAuth.setOutsideTouchable(false);
			popupWindowNeedAuth.setAnimationStyle(R.style.PopupAnimation);
			popupWindowNeedAuth.setFocusable(true);
			// Consuming ACTION_OUTSIDE, together with setOutsideTouchable(false), stops taps
			// outside the popup from dismissing it, so only the okay button closes it.
			popupWindowNeedAuth.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						return true;
					}
					return false;
				}
			});
			popupWindowNeedAuth.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Undoes the 0.3 dimming applied when the popup was shown.
					lp.alpha = 1.0f;
					getWindow().setAttributes(lp);
				}
			});
			TextView textViewNote = (TextView) popView.findViewById(R.id.textViewNote);
			textViewNote.setMovementMethod(ScrollingMovementMethod.getInstance());

			popView.findViewById(R.id.buttonOkay).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindowNeedAuth.dismiss();
					// Reads the field personInfo, not the method parameter.
					eCardAgent = new ECardAgent(SiQueryActivity.this, SiQueryActivity.this.personInfo) {
						@Override
						protected void onLocalFlow() {
							Intent intent = new Intent();
							intent.setClass(SiQueryActivity.this, InsuranceAuthInfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("personInfoEntity", SiQueryActivity.this.personInfo);
							bundle.putBoolean("directSelect", false);
							intent.putExtras(bundle);
							// Request 333 is handled like REQUEST_CODE_INSURANCE_ADD in both
							// result handlers.
							SiQueryActivity.this.startActivityForResult(intent, 333);
						}

						@Override
						protected void onApplySuccess(PersonInfoEntity entity) {
							textViewTitle.setText(entity.getName());
							currentAid = entity.getId();
							SiQueryActivity.this.personInfo = entity;
							getSiResult();
						}

						@Override
						protected void onApplyError(int statusCode, List<Header> headers, int errorCode, String rawResponse, Throwable throwable) {

						}
					};
					eCardAgent.startCheck();
				}
			});
		}
		((TextView) popView.findViewById(R.id.textViewNote)).setText(message);
		// Dims and shows only when the popup is not already showing, so a repeat call while it is
		// visible only swaps the text.
		if (popupWindowNeedAuth != null && !popupWindowNeedAuth.isShowing()) {
			lp = getWindow().getAttributes();
			lp.alpha = 0.3f;
			getWindow().setAttributes(lp);
			popupWindowNeedAuth.showAtLocation(layoutMain, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Returns the visible frame's right edge, which equals its width only when the frame starts at
	 * x = 0.
	 */
	private int caculateScreenWidth() {
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.right;
	}

	/**
	 * Bus counterpart of onActivityResult for API levels below 21, with the same request codes,
	 * extra keys and cancel handling.
	 */
	@Subscribe
	public void onAgentEvent(AgentEvent event) {
		int requestCode = event.getRequestCode();
		int resultCode = event.getResultCode();
		Intent data = event.getData();

		switch (requestCode) {
		case REQUEST_CODE_INSURANCE_SELECT:
			if (resultCode == RESULT_OK) {
				PersonInfoEntity entity = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
				textViewTitle.setText(entity.getName());
				currentAid = entity.getId();
				personInfo = entity;
				if (entity.isAuth() && entity.isSitype()) {
					getSiResult();
				} else {
					showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), entity.getName()), entity);
				}
			}
			break;
		case REQUEST_CODE_INSURANCE_ADD:
		case 333:
			if (resultCode == RESULT_OK) {
				PersonInfoEntity entity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
				textViewTitle.setText(entity.getName());
				currentAid = entity.getId();
				personInfo = entity;
				if (entity.isAuth() && entity.isSitype()) {
					getSiResult();
				} else {
					showNeedAuthAlert(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), entity.getName()), entity);
				}
			} else if (resultCode == RESULT_CANCELED) {
				finish();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ECardAgent reloads the person list once the card SDK returns
		if (eCardAgent != null) {
			eCardAgent.resumeCheck();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters under the same condition that registered in onCreate.
		if (Build.VERSION.SDK_INT < 21) {
			BusProvider.getInstance().unregister(this);
		}
		if (eCardAgent != null) {
			eCardAgent.cancelCheck();
		}
		super.onDestroy();
	}
}
