/*
 * A screen where the user enters a new password and confirms it. On submit, checkNull validates
 * the two fields. If they pass, the trimmed password goes back to the caller as the "pwd" extra
 * with RESULT_OK. Pressing back returns RESULT_CANCELED instead, so the caller can tell a cancel
 * from a new password.
 */
package com.neusoft.gopayly.insurance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.neusoft.gopayly.R;
import com.neusoft.gopayly.base.utils.StrUtil;
import com.neusoft.gopayly.core.ui.activity.SiActivity;
import com.neusoft.gopayly.function.actionbar.SiActionBar;

/**
 * Desc: 重置密码
 */
public class InsurancePwdResetActivity extends SiActivity {

    /**
     * The first field supplies the returned password; the second must match it and be exactly six
     * characters long.
     */
    private EditText editTextPwd, editTextPwdConfirm;
    private Button buttonSubmit;

    //region ==Override==
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up its views by id.
        setContentView(R.layout.activity_insurance_pwd_reset);
        initView();
        initData();
        initEvent();
    }

    //endregion

    //region ==Initialize==
    @Override
    protected void initView() {
        editTextPwd = (EditText) findViewById(R.id.editTextPwd);
        editTextPwdConfirm = (EditText) findViewById(R.id.editTextPwdConfirm);
        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
    }

    @Override
    protected void initData() {
        //设置标题
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InsurancePwdResetActivity.this.onBackPressed();
            }
        }, getResources().getString(R.string.insurance_pwd_reset_title));
    }

    @Override
    protected void initEvent() {
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation, so any error toast is not covered by
                // it.
                hideInputMethod();
                if (checkNull()) {
                    String pwd = editTextPwd.getText().toString().trim();
                    hideInputMethod();
                    Intent intent = new Intent();
                    intent.putExtra("pwd", pwd);
                    // The caller reads the "pwd" extra from this intent in its result handler;
                    // finish() then closes the screen.
                    InsurancePwdResetActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        //默认获取焦点
        editTextPwd.setFocusable(true);
        // Both focus flags are set before requestFocus so the password field can take focus when
        // the screen opens.
        editTextPwd.setFocusableInTouchMode(true);
        editTextPwd.requestFocus();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // This toggles the soft keyboard 100 ms after the focus request; with the keyboard
                // closed, that opens it for the password field.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }
    //endregion

    //region ==Business Logic Method==
    protected boolean checkNull() {
        // Both values are trimmed first, so " 123456" and "123456" count as the same six-character
        // password.
        String pwd = editTextPwd.getText().toString().trim();
        String pwdConfirm = editTextPwdConfirm.getText().toString().trim();
        boolean is_pwdNotEmpty = StrUtil.isNotEmpty(pwd); // 为空返回false
        boolean is_pwdconfirmNotEmpty = StrUtil.isNotEmpty(pwdConfirm); // 为空返回false
        boolean is_same = pwd.equals(pwdConfirm);
        // Only the confirm length is measured. The match check runs first, so once it passes both
        // strings have the same length.
        boolean len = pwdConfirm.length() == 6;

        // Checks run in a fixed order and stop at the first failure with its own toast. For
        // example, "12345" in both fields passes the empty and match checks but fails the length
        // check, showing insurance_pwd_change_err1.
        if (!is_pwdNotEmpty) {
            Toast.makeText(this, getString(R.string.error_account_no_pwd), Toast.LENGTH_LONG).show();
            return false;
        }

        if (!is_pwdconfirmNotEmpty) {
            Toast.makeText(this, getString(R.string.error_account_no_repwd), Toast.LENGTH_LONG).show();
            return false;
        }

        if (!is_same) {
            Toast.makeText(this, getString(R.string.error_account_diff_pwd), Toast.LENGTH_LONG).show();
            return false;
        }
        if (!len) {
            Toast.makeText(this, getString(R.string.insurance_pwd_change_err1), Toast.LENGTH_LONG).show();
            return false;
        }

        if (is_pwdNotEmpty && is_same && len) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        hideInputMethod();
        // The cancel result is set before super.onBackPressed, which finishes the activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
    //endregion
}
