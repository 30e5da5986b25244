package com.neusoft.gopayly.function.account;

import android.content.Context;

import com.neusoft.gopayly.base.http.HttpHelper;
import com.neusoft.gopayly.core.net.cookie.PersistentCookieStore;

import java.net.HttpCookie;
import java.net.URI;

/**
 * Stand-in (stubs/) for the sign-in service, which is not rebuilt: it saves the login (account,
 * name, phone, password) into LoginModel and keeps the session cookie, "account", that the
 * backend stand-in knows the account by.
 */
public class SignInStandIn {

    public static void signIn(Context context, String account, String name, String phone, String password) {
        LoginModel.Instance(context).saveLogin(account, name, phone, password);
        HttpCookie cookie = new HttpCookie("account", account);
        cookie.setPath("/");
        cookie.setVersion(0);
        new PersistentCookieStore(context).add(URI.create(HttpHelper.loadBaseHttpUrl(context)), cookie);
    }
}
