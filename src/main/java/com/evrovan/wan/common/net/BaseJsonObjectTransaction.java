/*
 * Base for requests answered with a JSON object. It follows the same steps as the other
 * transaction bases: reset and fill the parameters, choose the URL, then queue the request. Here
 * the query string comes from the inherited getUrlWithQueryString and is added only for GET. The
 * last JSONObjectRequest built is kept in a field and exposed through getJsonObjectRequest.
 * parseData maps the object to a ResponseEntity, whose code 200 selects onSuccess and any other
 * code onFailure.
 */
package com.evrovan.wan.common.net;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.evrovan.wan.common.GameVolley;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class BaseJsonObjectTransaction extends BaseTranscation {
	
	private JSONObjectRequest jsonObjectRequest=null;

	public BaseJsonObjectTransaction(HttpCallback callback) {
		this.callback = callback;
		// TAG is set to the runtime subclass's full name, so log lines show which transaction
		// answered.
		TAG = getClass().getName();
		mQueue = GameVolley.getRequestQueue();
	}

	private void initParams() {
		params = new HashMap<String, String>();
	}

	public void get() {
		process(Request.Method.GET);
	}

	public abstract String getBasicUrl();
	
	public abstract String getDevelopUrl();
	
	public JSONObjectRequest getJsonObjectRequest(){
		return jsonObjectRequest;
	}
	
	public abstract ResponseEntity parseData(JSONObject jsonObject);

	public void post() {
		process(Request.Method.POST);
	}

	public void prepareRequest() {
		initParams();
		prepareRequestOther();
	}

	public abstract void prepareRequestOther();

	public Request<JSONObject> process(int method) {
		// prepareRequest swaps in an empty params map before prepareRequestOther runs, so
		// parameters must be set inside prepareRequestOther.
		prepareRequest();
		if (GameVolley.isDebugMode) {
			url = getDevelopUrl();
		} else {
			url = getBasicUrl();
		}
		
		if(method==Request.Method.GET){
			url=getUrlWithQueryString(url);
		}
		
		try {
			jsonObjectRequest = new JSONObjectRequest(method, url,
					params, responseListener, errorListener);
			jsonObjectRequest.setShouldCache(shouldCache);
			// POST requests always skip the cache; other methods follow shouldCache.
			if(Request.Method.POST==method){
				jsonObjectRequest.setShouldCache(false);
			}
			mQueue.add(jsonObjectRequest);
		} catch (Exception e) {
			// Failures are reported as code -2. The field keeps whatever it last held, so the
			// returned value need not be null in that case.
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(-2, e.getMessage(), null);
			}
		}

		return jsonObjectRequest;
	}

	private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

		public void onResponse(JSONObject response) {
			VolleyLog.d(TAG, response.toString());
			ResponseEntity responseEntity = parseData(response);
			int code = responseEntity.getCode();

			if (callback != null) {
				if (code == 200) {
					// 处理正确的数据格式
					callback.onSuccess(responseEntity.getCode(), responseEntity.getMsg(),
							responseEntity.getData());
				} else {
					callback.onFailure(responseEntity.getCode(), responseEntity.getMsg(), responseEntity.getData());
				}
			}
		}

	};

	protected void removeParam(String paramKey) {
		params.remove(paramKey);
	}

	/**
	 * set request parameter
	 */
	protected void setParam(String key, String value) {
		if (params == null) {
			initParams();
		}
		params.put(key, value);
	}
}
