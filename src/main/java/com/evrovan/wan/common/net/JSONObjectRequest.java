/*
 * Sends a Volley request whose reply body must be a single JSON object, which is handed to the
 * listener. The constructors store the listener and an optional parameter map; getParams hands
 * that map to Volley for the request body. parseNetworkResponse decodes the reply as UTF-8 and
 * parses it. On success it also builds cache entries from the headers. Decoding or parse failures
 * become ParseError results, which Volley sends to the error listener instead.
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

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectRequest extends Request<JSONObject> {

    private Listener<JSONObject> listener;
    /**
     * Supplied unchanged by getParams; Volley form-encodes it into the body only for methods that
     * carry one, and null means an empty body.
     */
    private Map<String, String> params;

    public JSONObjectRequest(int method, String url, Map<String, String> map, Listener<JSONObject> listener, ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = map;
    }

    // GET
    public JSONObjectRequest(String url, Map<String, String> map, Listener<JSONObject> listener, ErrorListener errorListener) {
        // With GET the map is still stored but never encoded, so query values must already be part
        // of the url.
        super(Method.GET, url, errorListener);
        this.listener = listener;
        this.params =  map;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Runs only for a successful parse result, never for a ParseError.
        listener.onResponse(response);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> mResponse;
        try {
            String jsonString = new String(response.data,
                    "UTF-8");
            // A top-level array such as "[1,2]" throws JSONException here and ends as a
            // ParseError, not as an object.
            mResponse = Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            mResponse = Response.error(new ParseError(e));
        } catch (JSONException je) {
            mResponse = Response.error(new ParseError(je));
        }
        return mResponse;

    }

}
