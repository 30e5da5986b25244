/*
 * Builds the nine dot buttons in code and turns taps into a string of their labels in tap order;
 * for example, tapping the dots labelled 1, 5 and 9 gives "159". Submit always empties the string
 * and re-enables the dots first, then acts on state: an empty entry only warns, the first
 * non-empty entry goes into firstGesture, and the next one is compared with it. onCreate must run
 * initView before initEvent, because initEvent attaches listeners to the buttons that initView
 * creates.
 */
package com.neusoft.gopayly.gesturelock;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.gopayly.R;
import com.neusoft.gopayly.core.ui.activity.SiActivity;
import com.neusoft.gopayly.function.account.LoginModel;
import com.neusoft.gopayly.function.actionbar.SiActionBar;
import com.neusoft.gopayly.gesturelock.utils.GestureUtil;

/**
 * 设置手势密码 (extra gestureFlg: 0 new, 1 change). The gesture is the order in which the nine
 * dots are touched, entered twice; a match is saved for the account and gives RESULT_OK.
 */
public class GestureSetupActivity extends SiActivity {

    private TextView textViewHint;
    private LinearLayout layoutDots;
    private Button buttonSubmit;
    /**
     * Filled by initView row by row, so index i holds the button labelled i + 1.
     */
    private Button[] dots = new Button[9];

    /**
     * Labels tapped in the current attempt; clearGesture empties it on every submit.
     */
    private StringBuilder gesture = new StringBuilder();
    /**
     * Null until a first non-empty attempt is submitted, and set back to null after a mismatch.
     */
    private String firstGesture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_setup);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        textViewHint = (TextView) findViewById(R.id.textViewHint);
        layoutDots = (LinearLayout) findViewById(R.id.layoutDots);
        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        // 3 x 3 dots
        for (int row = 0; row < 3; row++) {
            // Each row is its own LinearLayout, horizontal by default, so its three buttons sit
            // side by side.
            LinearLayout line = new LinearLayout(this);
            layoutDots.addView(line);
            for (int col = 0; col < 3; col++) {
                Button dot = new Button(this);
                // Labels run from 1 to 9; for example, row 1, col 2 gives 1 * 3 + 2 + 1 = 6,
                // stored at index 5.
                dot.setText(String.valueOf(row * 3 + col + 1));
                line.addView(dot);
                dots[row * 3 + col] = dot;
            }
        }
    }

    @Override
    protected void initData() {
        // The extra defaults to 0, so any value but 1, including a missing extra, gives the
        // new-setup title.
        SiActionBar.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getIntent().getIntExtra("gestureFlg", 0) == 1 ? "修改手势密码" : "设置手势密码");
        textViewHint.setText("请依次点选圆点绘制手势");
    }

    @Override
    protected void initEvent() {
        for (final Button dot : dots) {
            dot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // each dot once per gesture; a used dot shows disabled
                    gesture.append(dot.getText());
                    dot.setEnabled(false);
                }
            });
        }
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String entered = gesture.toString();
                // Clearing before the checks resets the grid on every outcome, the empty-entry
                // warning included.
                clearGesture();
                if (entered.isEmpty()) {
                    showToast("请绘制手势");
                } else if (firstGesture == null) {
                    firstGesture = entered;
                    textViewHint.setText("请再次绘制手势");
                } else if (firstGesture.equals(entered)) {
                    GestureUtil.saveToHistory(LoginModel.getLoginAccount(), entered);
                    showToast("手势密码设置成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Dropping the first entry makes the next submit count as a new first entry
                    // rather than a confirmation.
                    firstGesture = null;
                    textViewHint.setText("请依次点选圆点绘制手势");
                    showToast("两次绘制的手势不一致, 请重新绘制");
                }
            }
        });
    }

    /**
     * Taps disable dots, so every dot is re-enabled here before the next attempt.
     */
    private void clearGesture() {
        gesture.setLength(0);
        for (Button dot : dots) {
            dot.setEnabled(true);
        }
    }
}
