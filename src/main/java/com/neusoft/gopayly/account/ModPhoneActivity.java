/*
 * Phone-change screen on ModTextActivity: it adds a hint and a phone keyboard to the base setup. A
 * non-empty trimmed number is saved through LoginModel before the screen closes with RESULT_OK.
 */
package com.neusoft.gopayly.account;

import android.text.InputType;

import com.neusoft.gopayly.base.utils.StrUtil;
import com.neusoft.gopayly.function.account.LoginModel;

/**
 * 变更绑定手机号码: RESULT_OK once the new phone is saved to LoginModel.
 */
public class ModPhoneActivity extends ModTextActivity {

    @Override
    protected void initData() {
        super.initData();
        editText.setHint("请输入新手机号码");
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    @Override
    protected void onSubmit(String phone) {
        if (StrUtil.isEmpty(phone)) {
            showToast("请输入新手机号码");
            return;
        }
        LoginModel.Instance(this).savePhone(phone);
        setResult(RESULT_OK);
        finish();
    }
}
