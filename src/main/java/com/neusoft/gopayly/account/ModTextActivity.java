package com.neusoft.gopayly.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.neusoft.gopayly.R;
import com.neusoft.gopayly.core.ui.activity.SiActivity;
import com.neusoft.gopayly.function.actionbar.SiActionBar;

/**
 * A screen of one text field and a submit button, titled with its label from the manifest.
 * Subclasses set the field up in initData and take the trimmed text in onSubmit.
 */
public abstract class ModTextActivity extends SiActivity {

    protected EditText editText;
    private Button buttonSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_text);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        editText = (EditText) findViewById(R.id.editText);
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
    }

    @Override
    protected void initEvent() {
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit(editText.getText().toString().trim());
            }
        });
    }

    protected abstract void onSubmit(String text);
}
