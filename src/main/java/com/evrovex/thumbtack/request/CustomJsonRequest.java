/*
 * Sends a JSON string body through Volley's JsonRequest and maps the reply onto an instance of the
 * given class with Gson, which JsonRequest then hands to its listener. The URL and body are logged
 * at construction and the raw reply is logged on parse. Each request carries a User-Agent header
 * that is cached in preferences and rebuilt when the app version changes. Each request makes a
 * single attempt under a 10 second timeout.
 */
package com.evrovex.thumbtack.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evrovex.thumbtack.utils.AppVerInfoiUtil;
import com.evrovex.thumbtack.utils.LogUtil;
import com.evrovex.thumbtack.utils.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Json直接跟进实体类的form键解析
 */
public class CustomJsonRequest<T> extends JsonRequest<T> {
    /**
     * The body is passed on as given, so it must already be JSON text; clazz is the type the whole
     * reply is mapped onto.
     */
    public CustomJsonRequest(int method, String url, String requestBody,
                             Class<T> clazz, Response.Listener<T> listener,
                             Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        mClass = clazz;
        mGson = new Gson();
        LogUtil.printOutInfo("Req url >>> " + url);
        LogUtil.printOutInfo("Req json >>> " + requestBody);
    }

    private final Gson mGson;
    private final Class<T> mClass;

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result = null;
        try {
            // The charset comes from the Content-Type header, with Volley's default when none is
            // named; an empty body makes Gson return null, which is still reported as a success.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            LogUtil.printOutInfo("Response Json", json);
            result = Response.success(mGson.fromJson(json, mClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // A 10000 ms timeout, zero retries and a 0 backoff multiplier, so a slow server yields one
        // timeout error and no second attempt.
        return new DefaultRetryPolicy(10000, 0, 0.0f);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> header = new HashMap<String, String>();
        // The User-Agent is cached under "user_agent". Later calls reuse the stored value until
        // the app version changes, when it is built again.
        String value = PreferenceUtils.getStringVal("user_agent", "");

        if (TextUtils.isEmpty(value) || !value.startsWith("tt/" + AppVerInfoiUtil.getVersionName() + ";")) {
            value = String.format("tt/%1$s; Linux Android; %2$s-%3$s", AppVerInfoiUtil.getVersionName(), AppVerInfoiUtil.getAndroidVer(), AppVerInfoiUtil.getPhoneModel());
            PreferenceUtils.saveStringVal("user_agent", value);
        }

        header.put("User-Agent", value);
        return header;
    }
}
