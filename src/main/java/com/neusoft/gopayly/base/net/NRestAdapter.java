/*
 * Builder for a Retrofit 1 service. It holds the base URL, the service interface and an optional
 * cookie store, and each call to create assembles a new OkHttp client and RestAdapter. setCookie
 * returns this so it can be chained before create.
 */
package com.neusoft.gopayly.base.net;

import android.content.Context;

import com.neusoft.gopayly.base.utils.StrUtil;
import com.neusoft.gopayly.core.net.cookie.PersistentCookieStore;
import com.squareup.okhttp.OkHttpClient;

import java.net.CookieManager;
import java.net.CookiePolicy;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * Builds a Retrofit service on OkHttp. Cookies go through the store given to setCookie.
 */
public class NRestAdapter<T> {

    private String baseUrl;
    private Class<T> service;
    /**
     * Optional; create installs a CookieManager over it only when it is set.
     */
    private PersistentCookieStore cookieStore;

    public NRestAdapter(Context context, String baseUrl, Class<T> service) {
        this.baseUrl = baseUrl;
        this.service = service;
    }

    public NRestAdapter<T> setCookie(PersistentCookieStore cookieStore) {
        this.cookieStore = cookieStore;
        return this;
    }

    /**
     * @return the service, or null when no base URL is set
     */
    public T create() {
        // A null or empty URL gives null rather than an exception, so callers must check the
        // result.
        if (StrUtil.isEmpty(baseUrl)) {
            return null;
        }
        OkHttpClient client = new OkHttpClient();
        if (cookieStore != null) {
            // ACCEPT_ALL lets the manager store every cookie the server sets.
            client.setCookieHandler(new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL));
        }
        return new RestAdapter.Builder()
                .setEndpoint(baseUrl)
                .setClient(new OkClient(client))
                .build()
                .create(service);
    }
}
