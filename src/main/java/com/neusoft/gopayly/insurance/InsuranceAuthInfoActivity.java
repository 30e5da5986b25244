package com.neusoft.gopayly.insurance;

import android.content.Intent;
import android.view.View;

import com.neusoft.gopayly.ecard.LocalEcardInfoActivity;

/**
 * 认证信息: shows the member of the "personInfoEntity" extra and returns it, with RESULT_OK, on
 * confirm.
 */
public class InsuranceAuthInfoActivity extends LocalEcardInfoActivity {

    @Override
    protected void initEvent() {
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("personInfoEntity", personInfo));
                finish();
            }
        });
    }
}
