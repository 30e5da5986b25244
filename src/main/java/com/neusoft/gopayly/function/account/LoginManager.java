package com.neusoft.gopayly.function.account;

import android.content.Context;
import android.widget.Toast;

public class LoginManager {

    /**
     * Runs the agent when the user is signed in; otherwise asks the user to sign in.
     */
    public static void run(Context context, LoginAgent agent) {
        if (LoginModel.hasLogin()) {
            agent.execute();
        } else {
            Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
        }
    }
}
