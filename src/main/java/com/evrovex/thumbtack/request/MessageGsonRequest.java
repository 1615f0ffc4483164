/*
 * Sends form parameters through Volley, maps the whole JSON reply onto the given class with Gson,
 * and hands the result to the listener when one is present. Unlike the similar request classes, it
 * logs nothing and gives up after 8 seconds, still with a single attempt. The User-Agent header is
 * taken from the shared preference cache or rebuilt for a new app version.
 */
package com.evrovex.thumbtack.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evrovex.thumbtack.utils.AppVerInfoiUtil;
import com.evrovex.thumbtack.utils.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 解析json对象到java对象，返回Request<br/>
 */
@SuppressWarnings("javadoc")
public class MessageGsonRequest<T> extends Request<T> {
    /**
     * The token is stored but is never read inside this class.
     */
    public MessageGsonRequest(int method, String url,Class<T> clazz,
                              Response.Listener<T> listener, Response.ErrorListener errorListener,Map<String,String> map, long token) {
        super(method, url, errorListener);
        mClass = clazz;
        mListener = listener;
        mGson = new Gson();
        this.map = map;
        this.token = token;
    }


    private final Gson mGson;
    private final Class<T> mClass;
    private final Response.Listener<T> mListener;
    /**
     * Stored as passed, not copied; it is read only when Volley asks for the body parameters.
     */
    private Map<String , String > map;
    private long token;

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result = null;
        try {
            // The charset is taken from the Content-Type header; malformed JSON or an unknown
            // charset becomes a ParseError for the error listener.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            result = Response.success(mGson.fromJson(json, mClass),  HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    /**
     * Volley encodes this map as a URL-encoded form body for methods that carry one; a null map
     * means no body.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return map;
    }
    @Override
    protected void deliverResponse(T msg) {
        // A null parse result (an empty body) is still delivered as a success.
        if(mListener != null) {
            mListener.onResponse(msg);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> header = new HashMap<String, String>();
        String value = PreferenceUtils.getStringVal("user_agent", "");

        if (TextUtils.isEmpty(value) || !value.startsWith("tt/" + AppVerInfoiUtil.getVersionName() + ";")) {
            // The User-Agent is cached under "user_agent" and built again for a new app version.
            value = String.format("tt/%1$s; Linux Android; %2$s-%3$s", AppVerInfoiUtil.getVersionName(), AppVerInfoiUtil.getAndroidVer(), AppVerInfoiUtil.getPhoneModel());
            PreferenceUtils.saveStringVal("user_agent", value);
        }

        header.put("User-Agent", value);
        return header;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // An 8000 ms timeout with zero retries and no backoff, shorter than the 10 second request
        // classes.
        return new DefaultRetryPolicy(8000, 0, 0.0f);
    }
}
