/*
 * Replaces an ActionBar's built-in title with a custom view inflated from view_actionbar, which
 * has a back button, a title and a right button, and returns the same ActionBar it was given.
 * getTitleAndBackActionBar passes no right listener or text, so the right button keeps the
 * visibility the layout gives it.
 */
package com.neusoft.gopayly.function.actionbar;

import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.gopayly.R;

/**
 * Sets the action bar's custom view: a back button, the title and an optional right button
 * (R.id.buttonRight).
 */
public class SiActionBar {

    public static ActionBar getTitleAndBackActionBar(ActionBar actionBar, View.OnClickListener backListener, String title) {
        return getTitleBackButtonActionBar(actionBar, backListener, null, null, title);
    }

    /**
     * @param rightListener null leaves the right button hidden
     */
    public static ActionBar getTitleBackButtonActionBar(ActionBar actionBar, View.OnClickListener backListener,
                                                        View.OnClickListener rightListener, String rightText, String title) {
        // The null parent drops the root's layout params. The MATCH_PARENT params passed to
        // setCustomView below size the view instead.
        View view = LayoutInflater.from(actionBar.getThemedContext()).inflate(R.layout.view_actionbar, null);
        view.findViewById(R.id.buttonBack).setOnClickListener(backListener);
        ((TextView) view.findViewById(R.id.actionBarTitle)).setText(title);
        Button buttonRight = (Button) view.findViewById(R.id.buttonRight);
        if (rightListener != null) {
            buttonRight.setText(rightText);
            buttonRight.setOnClickListener(rightListener);
            buttonRight.setVisibility(View.VISIBLE);
        }
        // Both flags are needed: without them the custom view would not take the built-in title's
        // place.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        return actionBar;
    }
}
