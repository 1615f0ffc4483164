/*
 * Uploads a multipart entity through Volley and maps the JSON reply onto the given class with
 * Gson. The same entity supplies both the Content-Type, including its boundary, and the body
 * bytes, which are written out in full into memory when Volley asks for them. The parsed reply
 * goes to the listener. The User-Agent header comes from the preference cache, and the request
 * makes one attempt with an 8 second timeout.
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
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evrovex.thumbtack.utils.AppVerInfoiUtil;
import com.evrovex.thumbtack.utils.PreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 解析json对象到java对象，返回Request<br/>
 */
public class MultipartRequest<T> extends Request<T> {

    /**
     * Here the error listener comes before the success listener, the reverse of the sibling
     * classes. A null entity is swapped for an empty one, so the content type and body methods
     * never see null. The listener must not be null, because delivery calls it without a check.
     */
    public MultipartRequest(int method, String url, Class<T> clazz, Response.ErrorListener errorListener,
                            Response.Listener<T> listener, MultipartEntity entity) {
        super(method, url, errorListener);
        mClass = clazz;
        this.mListener = listener;
        mGson = new Gson();
        this.entity = entity;
        if (entity == null) {
            this.entity = new MultipartEntity();
        }
    }

    private final Gson mGson;
    private final Class<T> mClass;
    private Response.Listener<T> mListener;
    private MultipartEntity entity;

    @Override
    public String getBodyContentType() {
        // The boundary in this value must match the one written by getBody; both come from the
        // same entity object, so they agree.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The whole multipart payload, files included, is held in memory as one byte array.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            entity.writeTo(bos);
        } catch (IOException e) {
            // A body that could not be written whole is not sent; the error listener is told.
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            throw new AuthFailureError("IOException writing to ByteArrayOutputStream", e);
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result = null;
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // An empty reply makes Gson return null, and that null is still passed on as a
            // success.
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
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> header = new HashMap<String, String>();
        String value = PreferenceUtils.getStringVal("user_agent", "");

        if (TextUtils.isEmpty(value) || !value.startsWith("tt/" + AppVerInfoiUtil.getVersionName() + ";")) {
            // The User-Agent is reused from preferences until the app's version changes.
            value = String.format("tt/%1$s; Linux Android; %2$s-%3$s", AppVerInfoiUtil.getVersionName(), AppVerInfoiUtil.getAndroidVer(), AppVerInfoiUtil.getPhoneModel());
            PreferenceUtils.saveStringVal("user_agent", value);
        }

        header.put("User-Agent", value);
        return header;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(8000, 0, 0.0f);
    }
}
