/*
 * A Volley request that POSTs a Protocol's URL and parameter string as a form-encoded body, then
 * parses the reply text into a JSONObject for the listener.
 */
package com.quarara.zzanggu.skylink;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * volley 请求类，convert传入字节流转换成json
 */
public class ParamsRequest extends JsonRequest<JSONObject> {

    private static final String PROTOCOL_CONTENT_TYPE = "application/x-www-form-urlencoded";

    public ParamsRequest(Protocol protocol, Response.Listener<JSONObject> listener) {
        this(protocol, listener, null);
    }

    public ParamsRequest(Protocol protocol, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The body is the Protocol's params string sent unchanged. For example, ProtocolPush gives
        // "uid=5". The JSON in JsonRequest applies only to the parsed reply.
        super(Method.POST, protocol.getUrl(), protocol.getParams().toString(), listener, errorListener);
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the bytes with the charset taken from the response headers. Bad encoding or
            // non-JSON text becomes a ParseError for the error listener instead of a success.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
