/*
 * Sends a Volley request and turns the reply body into a JSON array for the caller. The string map
 * goes out as the request parameters. Volley calls parseNetworkResponse with the raw reply, which
 * decodes the body as UTF-8 and parses it. A successful result goes to deliverResponse and so to
 * the listener. A decoding or JSON failure becomes a ParseError, which goes to the error listener
 * instead. Cache metadata for the result comes from the reply headers.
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

import org.json.JSONArray;
import org.json.JSONException;

public class JSONArrayRequest extends Request<JSONArray>{

    private Listener<JSONArray> listener;
    /**
     * getParams returns this map unchanged, and Volley uses it to build a form-encoded body; a
     * null map means no body.
     */
    private Map<String, String> params;

    public JSONArrayRequest(int method, String url, Map<String, String> map, Listener<JSONArray> listener, ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = map;
    }

    /**
     * GET shortcut; Volley sends no body for GET, so the stored map has no effect on what goes
     * out.
     */
    public JSONArrayRequest(String url, Map<String, String> map, Listener<JSONArray> listener, ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        this.params =  map;
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        // Only reached with a successfully parsed array, so a failed parse never calls this
        // listener.
        listener.onResponse(response);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        Response<JSONArray> mResponse;
        try {
            String jsonString = new String(response.data,
                    "UTF-8");
            // A body that is valid JSON but not an array, e.g. one starting with '{', throws
            // JSONException and is reported as a ParseError.
            mResponse = Response.success(new JSONArray(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            mResponse = Response.error(new ParseError(e));
        } catch (JSONException je) {
            mResponse = Response.error(new ParseError(je));
        }
        return mResponse;

    }
}
