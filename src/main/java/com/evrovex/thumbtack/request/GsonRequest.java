/*
 * Builds a Volley request that sends its parameters as a form, maps the JSON reply onto the given
 * class with Gson, and passes the result to the listener when one was supplied. Replies are
 * logged. The User-Agent header comes from the cached preference value or is rebuilt for a new app
 * version. Two static helpers build query strings that start with the user id, token and platform
 * taken from the account manager.
 */
package com.evrovex.thumbtack.request;

import android.net.Uri;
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
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.evrovex.thumbtack.utils.LogUtil;
import com.evrovex.thumbtack.utils.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 解析json对象到java对象，返回Request<br/>
 */
public class GsonRequest<T> extends Request<T> {
    /**
     * The map becomes the request's form parameters; it is stored as passed, so changes made to it
     * before the body is built show up in the request.
     */
    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, Map<String, String> map) {
        super(method, url, errorListener);
        mClass = clazz;
        mListener = listener;
        mGson = new Gson();
        this.map = map;
        LogUtil.printOutInfo("Request Url", url);
    }

    private final Gson mGson;
    private final Class<T> mClass;
    private final Response.Listener<T> mListener;
    private Map<String, String> map;

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result = null;
        try {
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
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /**
     * Volley's default body encoding reads this map and sends it as a URL-encoded form for methods
     * that carry a body; a null or empty map leaves the body empty.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return map;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> header = new HashMap<String, String>();
        String value = PreferenceUtils.getStringVal("user_agent", "");

        // The ';' in the prefix keeps version 2.1 from matching a value stored for 2.10: "tt/2.10;
        // ..." does not start with "tt/2.1;", so the header is rebuilt.
        if (TextUtils.isEmpty(value) || !value.startsWith("tt/" + AppVerInfoiUtil.getVersionName() + ";")) {
            // The User-Agent is reused from preferences until the app's version changes. The
            // format matches the other request classes.
            value = String.format("tt/%1$s; Linux Android; %2$s-%3$s", AppVerInfoiUtil.getVersionName(), AppVerInfoiUtil.getAndroidVer(), AppVerInfoiUtil.getPhoneModel());
            PreferenceUtils.saveStringVal("user_agent", value);
        }

        header.put("User-Agent", value);
        return header;
    }

    /**
     * With no account both values stay empty, giving "userId=&token=&os=android"; with account id
     * 42 and token abc it gives "userId=42&token=abc&os=android". Neither value is URL-encoded
     * here.
     */
    public static String getCommReqParams() {
        String userId = "";
        String token = "";
        if (LekuAccountManager.getInstace().getAccount() != null) {
            userId = "" + LekuAccountManager.getInstace().getAccount().getBaseInfo().getId();
            token = LekuAccountManager.getInstace().getToken();
        }

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("userId").append("=").append(userId).append("&");
        strBuilder.append("token").append("=").append(token).append("&");
        strBuilder.append("os").append("=").append("android");
        return strBuilder.toString();
    }


    /**
     * Appends each entry as "&key=value" after the common fragment, with the value URL-encoded.
     * The entry order follows the map's own iteration order.
     */
    public static String getCommReqParams(Map<String, String> params) {
        StringBuilder strBuilder = new StringBuilder(getCommReqParams());
        if (params != null && params.size() > 0) {
            Set<Map.Entry<String, String>> set = params.entrySet();
            Map.Entry<String, String> entry;
            Iterator<Map.Entry<String, String>> it = set.iterator();
            while (it.hasNext()) {
                entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue();
                // Keys are added as given and only values are encoded, so {q: "a b"} adds
                // "&q=a%20b"; the leading '&' joins onto the common fragment, which never ends
                // with one.
                strBuilder.append("&").append(key).append("=").append(Uri.encode(value));
            }
        }
        return strBuilder.toString();
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(10000, 0, 0.0f);
    }
}
