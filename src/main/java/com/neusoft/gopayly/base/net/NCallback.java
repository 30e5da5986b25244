/*
 * Adapts Retrofit's raw-response callback to a typed success/failure pair. On success the body is
 * read as UTF-8 and decoded into the JavaType built in the constructor; a read or decode failure
 * is reported through onFailure with ERROR_DECODE. On failure, a missing response counts as a
 * network error. Otherwise the body is tried as a JSON map whose code and message replace the HTTP
 * status and reason.
 */
package com.neusoft.gopayly.base.net;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.neusoft.si.base.core.utils.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okio.Okio;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

/**
 * Retrofit callback that decodes the body with Jackson into T (an empty body is null).
 * A server error reply carries {"code": .., "message": ..}; its code comes to onFailure as the
 * error code. Other failures get a code outside -9..9: the HTTP status, ERROR_NETWORK or
 * ERROR_DECODE.
 */
public abstract class NCallback<T> implements Callback<Response> {

    /**
     * Used when no response arrived at all; onFailure then gets status 0 and an empty header list.
     */
    public static final int ERROR_NETWORK = -100;
    public static final int ERROR_DECODE = -101;

    /**
     * Built once in the constructor; the TypeReference form keeps generic parameters such as
     * List<Foo>, which a plain Class cannot carry.
     */
    private JavaType type;

    public NCallback(Context context, TypeReference<T> typeReference) {
        this.type = TypeFactory.defaultInstance().constructType(typeReference);
    }

    public NCallback(Context context, Class<T> clazz) {
        this.type = TypeFactory.defaultInstance().constructType(clazz);
    }

    public abstract void onSuccess(int statusCode, List<Header> headers, T body);

    public abstract void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable);

    @Override
    public void success(Response response, Response ignored) {
        T body;
        try {
            String text = readBody(response);
            // An empty body becomes a null T rather than a decode error, so onSuccess
            // implementations must accept null.
            body = text.isEmpty() ? null : JsonUtil.<T>decode(text, type);
        } catch (IOException | RuntimeException e) {
            onFailure(response.getStatus(), response.getHeaders(), ERROR_DECODE, e.getMessage(), e);
            return;
        }
        onSuccess(response.getStatus(), response.getHeaders(), body);
    }

    @Override
    public void failure(RetrofitError error) {
        Response response = error.getResponse();
        if (response == null) {
            onFailure(0, new ArrayList<Header>(), ERROR_NETWORK, error.getMessage(), error);
            return;
        }
        // These defaults stay when the body is not a server error reply. For example, a 500 with
        // an HTML page keeps errorCode 500 and the HTTP reason.
        int errorCode = response.getStatus();
        String message = response.getReason();
        try {
            Map<?, ?> reply = JsonUtil.decode(readBody(response), Map.class);
            // A missing or non-numeric code throws here, and the catch keeps the defaults. If the
            // code parses but there is no message, message ends up null.
            errorCode = ((Number) reply.get("code")).intValue();
            message = (String) reply.get("message");
        } catch (IOException | RuntimeException e) {
            // no server error reply: the HTTP status stands as the code
        }
        onFailure(response.getStatus(), response.getHeaders(), errorCode, message, error);
    }

    /**
     * Reads the whole body as UTF-8; a response with no body reads as the empty string.
     */
    private static String readBody(Response response) throws IOException {
        TypedInput body = response.getBody();
        return body == null ? "" : Okio.buffer(Okio.source(body.in())).readUtf8();
    }
}
