/*
 * Sends a Volley POST whose body is built from the params map, turns the JSON reply into an
 * instance of clazz with Gson, and hands it to the listener. Volley calls parseNetworkResponse off
 * the main thread and deliverResponse only after a success. A charset or JSON syntax failure
 * becomes a ParseError, which goes to the error listener instead.
 */
package com.velritra.radio.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

/**
 * A POST of form parameters whose JSON answer is parsed with Gson into the given class.
 * Headers and params may be null: no extra headers, and an empty body.
 */
public class PostRequest<T> extends Request<T> {

    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final Response.Listener<T> listener;

    public PostRequest(String tag, String url, Class<T> clazz, Map<String, String> headers,
                       Map<String, String> params, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.params = params;
        this.listener = listener;
        // The tag lets NetworkSingleton.cancelRequest(tag) cancel this request along with any
        // other that shares the tag.
        setTag(tag);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers != null ? headers : Collections.<String, String>emptyMap();
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with Volley's default when the
            // header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache entry that Volley builds from the response headers goes along with the
            // parsed object.
            return Response.success(gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
