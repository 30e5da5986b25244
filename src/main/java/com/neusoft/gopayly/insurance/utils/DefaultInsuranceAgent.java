/*
 * Subclasses provide the two callbacks and then call getData. A selection stored in InsuranceUtils
 * answers at once and synchronously, with no request. Otherwise the member list is fetched and
 * scanned for the first entry whose relation equals self's ordinal as text. A failed adapter build
 * or a failed request reaches onGetDataError instead.
 */
package com.neusoft.gopayly.insurance.utils;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopayly.base.http.HttpHelper;
import com.neusoft.gopayly.base.net.NCallback;
import com.neusoft.gopayly.base.net.NRestAdapter;
import com.neusoft.gopayly.core.net.cookie.PersistentCookieStore;
import com.neusoft.gopayly.insurance.data.PersonInfoEntity;
import com.neusoft.gopayly.insurance.data.PersonRelation;
import com.neusoft.gopayly.insurance.net.InsuranceNetOperate;

import java.util.List;

import retrofit.client.Header;

/**
 * Finds the default member: the saved selection if there is one, else the account owner's own
 * entry of the server's list, else null.
 */
public abstract class DefaultInsuranceAgent {

    /**
     * Used for the preferences, the base URL and the cookie store.
     */
    private Context context;

    public DefaultInsuranceAgent(Context context) {
        this.context = context;
    }

    public void getData() {
        // Only the key's presence is checked; when it is there, the server is not asked at all.
        if (InsuranceUtils.hasSelectedInsurance(context)) {
            onGetDataSuccess(InsuranceUtils.getInsurance(context));
            return;
        }
        InsuranceNetOperate netOperate = new NRestAdapter<>(context, HttpHelper.loadBaseHttpUrl(context),
                InsuranceNetOperate.class).setCookie(new PersistentCookieStore(context)).create();
        if (null == netOperate) {
            // No HTTP exchange has happened yet, so status 0 and nulls go with
            // NCallback.ERROR_NETWORK.
            onGetDataError(0, null, NCallback.ERROR_NETWORK, null, null);
            return;
        }
        // The TypeReference keeps the generic List<PersonInfoEntity> type for Jackson, which a
        // plain class literal cannot express.
        netOperate.getList(new NCallback<List<PersonInfoEntity>>(context, new TypeReference<List<PersonInfoEntity>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<PersonInfoEntity> list) {
                PersonInfoEntity self = null;
                // A null list, like an empty list or one without a match, leads to
                // onGetDataSuccess(null) rather than an error.
                if (null != list) {
                    for (PersonInfoEntity entity : list) {
                        // Compared as text: String.valueOf(0) is "0", so relation "0" matches.
                        // Calling equals on the constant also handles a null relation.
                        if (String.valueOf(PersonRelation.self.ordinal()).equals(entity.getRelation())) {
                            self = entity;
                            break;
                        }
                    }
                }
                // The entry found is passed on but not stored through InsuranceUtils here.
                onGetDataSuccess(self);
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {
                onGetDataError(statusCode, headers, errorCode, message, throwable);
            }
        });
    }

    /**
     * @param entity the default member, or null when the account has none
     */
    protected abstract void onGetDataSuccess(PersonInfoEntity entity);

    protected abstract void onGetDataError(int statusCode, List<Header> headers, int errorCode, String rawResponse, Throwable throwable);
}
