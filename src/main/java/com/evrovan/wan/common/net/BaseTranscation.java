package com.evrovan.wan.common.net;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * State and helpers shared by the transactions: the callback, the shared queue, the parameters and
 * the error listener that reports a failed request to the callback.
 */
public abstract class BaseTranscation {

	/**
	 * Code given to onFailure when no HTTP answer came (timeout, no connection, unparsable body).
	 */
	public static final int NO_RESPONSE = -1;

	protected String TAG = BaseTranscation.class.getSimpleName();

	protected HttpCallback callback;

	protected RequestQueue mQueue;

	protected Map<String, String> params;

	protected String url;

	protected boolean shouldCache = true;

	protected Response.ErrorListener errorListener = new Response.ErrorListener() {

		public void onErrorResponse(VolleyError error) {
			if (callback != null) {
				// networkResponse is null when no answer came, so such failures report NO_RESPONSE
				// instead of a status.
				int code = error.networkResponse != null ? error.networkResponse.statusCode : NO_RESPONSE;
				callback.onFailure(code, error.getMessage(), null);
			}
		}

	};

	/**
	 * The url with params appended as a query string, values URL-encoded.
	 */
	protected String getUrlWithQueryString(String url) {
		// With no parameters the url goes out unchanged, with no trailing '?'.
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder getUrl = new StringBuilder(url).append('?');
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				// Only values are encoded; keys go in as they stand. Each pair ends with '&', e.g.
				// "a=1&b=2&".
				getUrl.append(param.getKey()).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"))
						.append('&');
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
		// Drops the last '&': "u?a=1&" becomes "u?a=1".
		return getUrl.deleteCharAt(getUrl.length() - 1).toString();
	}

	public void setShouldCache(boolean shouldCache) {
		this.shouldCache = shouldCache;
	}
}
