/*
 * Base for the app's screens. Subclasses supply the three setup steps, and they share a long toast
 * and a helper that hides the soft keyboard.
 */
package com.neusoft.gopayly.core.ui.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Base of every screen: onCreate sets the layout, then calls initView, initData and initEvent.
 */
public abstract class SiActivity extends AppCompatActivity {

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEvent();

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    protected void hideInputMethod() {
        // Needs the focused view's window token; with nothing focused there is no token to pass,
        // so the keyboard is left alone.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
