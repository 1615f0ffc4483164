/*
 * Reads a reply wrapped in an envelope with a numeric "code". On code 0, the "result" member,
 * object or array, is mapped by Gson onto the given class and delivered through JsonRequest's
 * listener. On any other code, an error carrying the code and the server's two message strings
 * goes to the error listener. Malformed text of any kind ends as a Volley parse error. The JSON
 * body, the cached User-Agent header and the single-attempt 10 second policy work as in the other
 * request classes.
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
import com.evrovex.thumbtack.exception.NetWorkException;
import com.evrovex.thumbtack.utils.AppVerInfoiUtil;
import com.evrovex.thumbtack.utils.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json直接解析实体类的result，返回message key=="result"<br/>
 * 解析json对象到java对象，返回success的Request<br/>
 */
public class JsonObjectRequest<T> extends JsonRequest<T> {
    public JsonObjectRequest(int method, String url, String requestBody,
                             Class<T> clazz, Response.Listener<T> listener,
                             Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        mClass = clazz;
        mGson = new Gson();
    }

    private final Gson mGson;
    private final Class<T> mClass;

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result = null;
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject jsonObject = new JSONObject(json);
            // optInt gives 0 when "code" is missing or not a number, so a reply without a code is
            // treated as success; a numeric string such as "0" is also read as 0.
            int code = jsonObject.optInt("code");
            if (code == 0) {
                // For {"code":0,"result":{"id":1}}, Gson maps {"id":1}; when result is an array,
                // the class passed in must be an array or another type Gson can fill from one.
                JSONObject jo = jsonObject.optJSONObject("result");
                if (jo == null) {
                    // If "result" is absent, null or neither an object nor an array,
                    // getJSONArray throws a JSONException, reported below as a parse error.
                    JSONArray ja = jsonObject.getJSONArray("result");
                    result = Response.success(mGson.fromJson(ja.toString(), mClass), HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    result = Response.success(mGson.fromJson(jo.toString(), mClass), HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                // optString gives an empty string for a missing field, so
                // {"code":3,"codeMessage":"x"} yields an error built from 3, "x" and "".
                String codeMessage = jsonObject.optString("codeMessage");
                String errorMessage = jsonObject.optString("errorMessage");
                result = Response.error(new NetWorkException(code, codeMessage, errorMessage));
            }
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException e) {
            // A body that is not a JSON object fails here, before "code" is read, and so does a
            // success whose "result" is neither an object nor an array.
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // One attempt with a 10 second timeout and no retries.
        return new DefaultRetryPolicy(10000, 0, 0.0f);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> header = new HashMap<String, String>();
        String value = PreferenceUtils.getStringVal("user_agent", "");

        if (TextUtils.isEmpty(value) || !value.startsWith("tt/" + AppVerInfoiUtil.getVersionName() + ";")) {
            // The User-Agent is cached in preferences and built again for a new app version, as in
            // the other request classes.
            value = String.format("tt/%1$s; Linux Android; %2$s-%3$s", AppVerInfoiUtil.getVersionName(), AppVerInfoiUtil.getAndroidVer(), AppVerInfoiUtil.getPhoneModel());
            PreferenceUtils.saveStringVal("user_agent", value);
        }

        header.put("User-Agent", value);
        return header;
    }
}
