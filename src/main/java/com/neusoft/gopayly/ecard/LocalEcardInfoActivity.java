/*
 * Shows one member's name and masked ID number from the Serializable personInfoEntity extra, which
 * startLocalEcard puts into an explicit Intent. onCreate sets up the views, then the action bar
 * and the data, then the events, where the submit button is hidden. personInfo and buttonSubmit
 * are protected so subclasses can reach the loaded member and the button.
 */
package com.neusoft.gopayly.ecard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.gopayly.R;
import com.neusoft.gopayly.base.utils.StringUtil;
import com.neusoft.gopayly.core.ui.activity.SiActivity;
import com.neusoft.gopayly.function.actionbar.SiActionBar;
import com.neusoft.gopayly.insurance.data.PersonInfoEntity;

/**
 * 本地电子社保卡: shows the member of the "personInfoEntity" extra, titled with the screen's label.
 */
public class LocalEcardInfoActivity extends SiActivity {

    /**
     * Null when the extra is missing; the text views then keep their layout text.
     */
    protected PersonInfoEntity personInfo;
    protected Button buttonSubmit;
    private TextView textViewName;
    private TextView textViewIdNo;

    public static void startLocalEcard(Context context, PersonInfoEntity personInfo) {
        Intent intent = new Intent(context, LocalEcardInfoActivity.class);
        intent.putExtra("personInfoEntity", personInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_info);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewIdNo = (TextView) findViewById(R.id.textViewIdNo);
        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
    }

    @Override
    protected void initData() {
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getTitle().toString());
        // The key must match the one startLocalEcard writes, and the cast requires the extra to be
        // a PersonInfoEntity.
        personInfo = (PersonInfoEntity) getIntent().getSerializableExtra("personInfoEntity");
        if (personInfo != null) {
            textViewName.setText(personInfo.getName());
            // Only the first four and last four characters of the ID stay visible.
            textViewIdNo.setText(StringUtil.getMaskedIdNo(personInfo.getIdCardNo()));
        }
    }

    @Override
    protected void initEvent() {
        // initEvent runs last in onCreate, so a subclass that overrides it decides whether the
        // button is shown.
        buttonSubmit.setVisibility(View.GONE);
    }
}
