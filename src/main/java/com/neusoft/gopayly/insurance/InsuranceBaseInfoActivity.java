/*
 * Collects a name, an ID number and a relation, checks that name and ID are non-empty after
 * trimming, and posts the member through InsuranceNetOperate.add. A loading dialog covers the
 * request. On success the screen returns the entity the server sent back; on failure it stays open
 * so the user can submit again. The action bar title is the activity's own label, read through
 * getTitle.
 */
package com.neusoft.gopayly.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.neusoft.gopayly.R;
import com.neusoft.gopayly.base.http.HttpHelper;
import com.neusoft.gopayly.base.net.NCallback;
import com.neusoft.gopayly.base.net.NRestAdapter;
import com.neusoft.gopayly.base.ui.DrugLoadingDialog;
import com.neusoft.gopayly.base.utils.LogUtil;
import com.neusoft.gopayly.base.utils.StrUtil;
import com.neusoft.gopayly.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayly.core.ui.activity.SiActivity;
import com.neusoft.gopayly.function.actionbar.SiActionBar;
import com.neusoft.gopayly.insurance.data.PersonInfoEntity;
import com.neusoft.gopayly.insurance.net.InsuranceNetOperate;

import java.util.List;

import retrofit.client.Header;

/**
 * 添加家庭成员 (extra OperaterType add): adds the member on the server and returns RESULT_OK with
 * the new member as "personInfoEntity".
 */
public class InsuranceBaseInfoActivity extends SiActivity {

    private EditText editTextName;
    private EditText editTextIdNo;
    private Spinner spinnerRelation;
    private Button buttonSubmit;
    /**
     * Created once in initView and shown or hidden around each request; the isShow checks keep
     * show and hide from repeating.
     */
    private DrugLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_base_info);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        editTextName = (EditText) findViewById(R.id.editTextName);
        editTextIdNo = (EditText) findViewById(R.id.editTextIdNo);
        spinnerRelation = (Spinner) findViewById(R.id.spinnerRelation);
        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        loadingDialog = DrugLoadingDialog.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getTitle().toString());
    }

    @Override
    protected void initEvent() {
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh entity per tap, so only name, ID number and relation are set here. The
                // other fields keep their defaults: null, false or 0.
                PersonInfoEntity entity = new PersonInfoEntity();
                entity.setName(editTextName.getText().toString().trim());
                entity.setIdCardNo(editTextIdNo.getText().toString().trim());
                // relation is the PersonRelation ordinal, in the order of the spinner's entries
                entity.setRelation(String.valueOf(spinnerRelation.getSelectedItemPosition()));
                // The checks run in order, so when both fields are blank only the name toast
                // shows.
                if (StrUtil.isEmpty(entity.getName())) {
                    showToast("请输入姓名");
                } else if (StrUtil.isEmpty(entity.getIdCardNo())) {
                    showToast("请输入身份证号");
                } else {
                    addInsurance(entity);
                }
            }
        });
    }

    private void addInsurance(PersonInfoEntity entity) {
        // Built on every submit with the base URL and a PersistentCookieStore, so the request
        // sends the cookies that store holds.
        InsuranceNetOperate netOperate = new NRestAdapter<>(this, HttpHelper.loadBaseHttpUrl(this),
                InsuranceNetOperate.class).setCookie(new PersistentCookieStore(this)).create();
        // If no service is created, the tap ends here with no dialog and no toast.
        if (null == netOperate) {
            return;
        }
        // The isShow guard keeps the dialog from being shown a second time.
        if (!loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        netOperate.add(entity, new NCallback<PersonInfoEntity>(this, PersonInfoEntity.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity added) {
                if (loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // The returned entity goes back rather than the one sent, so the caller gets the
                // server's version of the member.
                setResult(RESULT_OK, new Intent().putExtra("personInfoEntity", added));
                finish();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {
                if (loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // 服务端发生错误
                if (errorCode > -10 && errorCode < 10 && StrUtil.isNotEmpty(message)) {
                    // Reached only for error codes -9 through 9 with a non-empty message. A code
                    // of 10 or -10, or an empty message, is only logged below.
                    Toast.makeText(InsuranceBaseInfoActivity.this, message, Toast.LENGTH_LONG).show();
                }
                // Logged on every failure, whether or not a toast showed.
                LogUtil.e(InsuranceBaseInfoActivity.class, message);
            }
        });
    }
}
