/*
 * Password-change screen. On each submit click the checks run in a fixed order: the old password
 * must match the stored one, the new password and its repeat must both be non-empty, and they must
 * be equal. Only the first failing check is shown as a toast; success saves the new password
 * through LoginModel, shows a toast, sets RESULT_OK and finishes.
 */
package com.neusoft.gopayly.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.neusoft.gopayly.R;
import com.neusoft.gopayly.base.utils.StrUtil;
import com.neusoft.gopayly.core.ui.activity.SiActivity;
import com.neusoft.gopayly.function.account.LoginModel;
import com.neusoft.gopayly.function.actionbar.SiActionBar;

/**
 * 修改密码: the old password, the new one and its repeat.
 */
public class ModPwdActivity extends SiActivity {

    private EditText editTextOldPwd;
    private EditText editTextPwd;
    private EditText editTextPwdConfirm;
    private Button buttonSubmit;

    /**
     * Views are looked up first because initData and initEvent both use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_pwd);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        editTextOldPwd = (EditText) findViewById(R.id.editTextOldPwd);
        editTextPwd = (EditText) findViewById(R.id.editTextPwd);
        editTextPwdConfirm = (EditText) findViewById(R.id.editTextPwdConfirm);
        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
    }

    @Override
    protected void initData() {
        // Titles the action bar with the screen's label; its back control behaves like the system
        // back key.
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
                // Fields are read without trimming, so leading or trailing spaces count as part of
                // a password.
                String oldPwd = editTextOldPwd.getText().toString();
                String pwd = editTextPwd.getText().toString();
                // A stored password that was never set reads as null, and equals(null) is false,
                // so every input fails this check.
                if (!oldPwd.equals(LoginModel.getLoginPassword())) {
                    showToast("原密码错误");
                } else if (StrUtil.isEmpty(pwd)) {
                    showToast(getString(R.string.error_account_no_pwd));
                } else if (StrUtil.isEmpty(editTextPwdConfirm.getText().toString())) {
                    showToast(getString(R.string.error_account_no_repwd));
                } else if (!pwd.equals(editTextPwdConfirm.getText().toString())) {
                    showToast(getString(R.string.error_account_diff_pwd));
                } else {
                    LoginModel.Instance(ModPwdActivity.this).savePassword(pwd);
                    showToast("密码修改成功");
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
