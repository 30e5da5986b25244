/*
 * Launcher screen with four buttons, each opening one top-level screen. A single click listener
 * tells the buttons apart by comparing the clicked view with the fields filled in onCreate, then
 * builds an explicit Intent for the matching activity and starts it.
 */
package com.neusoft.gopayly;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.neusoft.gopayly.account.AccountSettingActivity;
import com.neusoft.gopayly.insurance.InsuranceManagementActivity;
import com.neusoft.gopayly.insurance.InsuranceQrListActivity;
import com.neusoft.gopayly.siquery.SiQueryActivity;

/**
 * The launcher: an entry for each top-level screen.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Kept as fields so the shared listener can compare the clicked view against each button.
     */
    private View buttonSiQuery;
    private View buttonEcard;
    private View buttonMembers;
    private View buttonAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        buttonSiQuery = findViewById(R.id.buttonSiQuery);
        buttonEcard = findViewById(R.id.buttonEcard);
        buttonMembers = findViewById(R.id.buttonMembers);
        buttonAccount = findViewById(R.id.buttonAccount);

        // One listener serves all four buttons, so the fields must already be assigned before the
        // first click, as they are just above.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (v == buttonSiQuery) {
                    intent.setClass(MainActivity.this, SiQueryActivity.class);
                } else if (v == buttonEcard) {
                    intent.setClass(MainActivity.this, InsuranceQrListActivity.class);
                } else if (v == buttonMembers) {
                    intent.setClass(MainActivity.this, InsuranceManagementActivity.class);
                    // Tells the members screen it is not in select mode.
                    intent.putExtra("isSelectMode", false);
                } else {
                    // Any view other than the first three lands here; the listener is set on only
                    // four buttons, so this is buttonAccount.
                    intent.setClass(MainActivity.this, AccountSettingActivity.class);
                }
                startActivity(intent);
            }
        };
        buttonSiQuery.setOnClickListener(listener);
        buttonEcard.setOnClickListener(listener);
        buttonMembers.setOnClickListener(listener);
        buttonAccount.setOnClickListener(listener);
    }
}
