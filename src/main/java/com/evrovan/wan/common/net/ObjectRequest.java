/*
 * Sends a Volley request and passes the reply body to the listener as a plain UTF-8 string, with
 * no parsing. The method and parameter map come from the constructors. getParams hands the map to
 * Volley for the body, and parseNetworkResponse only decodes the bytes and builds cache entries
 * from the headers.
 */
package com.evrovan.wan.common.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class ObjectRequest extends Request<String> {

    private Listener<String> listener;
    /**
     * Left null by the GET constructor, so getParams returns null and no body is sent.
     */
    private Map<String, String> params;

    /**
     * Declared to throw Exception, so every caller of this constructor must catch or declare it.
     */
    public ObjectRequest(int method, String url, Map<String, String> map, Listener<String> listener, ErrorListener errorListener) throws Exception {
        super(method, url, errorListener);
        this.params = map;
        this.listener = listener;
    }

    // GET
    public ObjectRequest(String url, Listener<String> listener, ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> mResponse;
        try {
            // Any charset named in the headers is ignored; the body is always decoded as UTF-8.
            String jsonString = new String(response.data,
                    "UTF-8");
            mResponse = Response.success(jsonString,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // On this path the listener is not called; Volley routes the ParseError to the error
            // listener.
            mResponse = Response.error(new ParseError(e));
        }
        return mResponse;

    }

}
