/*
 * Reuses the ModTextActivity text screen as a password prompt. initData turns the field into
 * masked password input, and onSubmit compares the entry with LoginModel's stored password,
 * keeping the screen open with a toast on empty or wrong input.
 */
package com.neusoft.gopayly.gesturelock;

import android.text.InputType;

import com.neusoft.gopayly.R;
import com.neusoft.gopayly.account.ModTextActivity;
import com.neusoft.gopayly.base.utils.StrUtil;
import com.neusoft.gopayly.function.account.LoginModel;

/**
 * 密码校验: RESULT_OK for the signed-in user's password; back leaves RESULT_CANCELED.
 */
public class VerifyPwdActivity extends ModTextActivity {

    @Override
    protected void initData() {
        super.initData();
        editText.setHint(R.string.error_account_no_pwd);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    protected void onSubmit(String pwd) {
        if (StrUtil.isEmpty(pwd)) {
            showToast(getString(R.string.error_account_no_pwd));
        } else if (!pwd.equals(LoginModel.getLoginPassword())) {
            showToast("密码错误");
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }
}
