/*
 * Name-change screen on ModTextActivity: it adds a hint to the base setup, and a non-empty trimmed
 * name is saved through LoginModel before the screen closes with RESULT_OK.
 */
package com.neusoft.gopayly.account;

import com.neusoft.gopayly.base.utils.StrUtil;
import com.neusoft.gopayly.function.account.LoginModel;

/**
 * 修改姓名: RESULT_OK once the new name is saved to LoginModel.
 */
public class ModNameActivity extends ModTextActivity {

    @Override
    protected void initData() {
        super.initData();
        editText.setHint("请输入新姓名");
    }

    @Override
    protected void onSubmit(String name) {
        if (StrUtil.isEmpty(name)) {
            showToast("请输入新姓名");
            return;
        }
        LoginModel.Instance(this).saveName(name);
        setResult(RESULT_OK);
        finish();
    }
}
