/*
 * Base for requests whose response body is a JSON array. process resets the parameters, lets the
 * subclass fill them through prepareRequestOther and setParam, and picks the develop or basic URL
 * from GameVolley.isDebugMode. It then appends the parameters as a query string and queues a
 * JSONArrayRequest. parseData turns the array into a ResponseEntity, and that entity's code
 * decides whether the callback gets onSuccess or onFailure. Construction needs GameVolley.init to
 * have run.
 */
package com.evrovan.wan.common.net;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.evrovan.wan.common.GameVolley;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public abstract class BaseJsonArrayTransaction extends BaseTranscation{
	
	protected String TAG=BaseJsonArrayTransaction.class.getSimpleName();
	
	/**
	 * This class keeps its own caching flag, true by default and set through setShouldCache, and
	 * applies it to every request built, POST included.
	 */
	private boolean shouldCache=true;
	
	public BaseJsonArrayTransaction(HttpCallback callback){
		this.callback = callback;
		mQueue = GameVolley.getRequestQueue();
	}

	private void initParams() {
		params = new HashMap<String, String>();
	}

	public void get(){
		process(Request.Method.GET);
	}
	
	public abstract String getBasicUrl();
	
	public abstract String getDevelopUrl();
	
	public abstract String getTag();
	
	public abstract ResponseEntity parseData(JSONArray jsonArray);
	
	public void post(){
		process(Request.Method.POST);
	}
	
    public void prepareRequest(){
    	initParams();
    	prepareRequestOther();
    }

	public abstract void prepareRequestOther();

	public Request<JSONArray> process(int method) {
		// prepareRequest replaces params with an empty map before calling prepareRequestOther, so
		// values set earlier with setParam are dropped.
		prepareRequest();
		
		if (GameVolley.isDebugMode) {
			url = getDevelopUrl();
		} else {
			url = getBasicUrl();
		}
		
		JSONArrayRequest request = null;
		try {
			StringBuilder getUrl = new StringBuilder();
			getUrl.append(url);
			// The query string is added for every method, POST as well. For example, params {a="x
			// y"} turn url into url?a=x+y. HashMap order decides the order of the pairs, and the
			// trailing '&' is removed afterwards.
			if (params != null && params.isEmpty() == false) {
				getUrl.append('?');
				for (Map.Entry<String, String> param : params.entrySet()) {
					getUrl.append(param.getKey()).append('=')
							.append(URLEncoder.encode(param.getValue(), "UTF-8"))
							.append('&');
				}
				// 删除最后一个'&'
				getUrl.deleteCharAt(getUrl.length() - 1);
			}
			
			request=new JSONArrayRequest(method, getUrl.toString(),params,responseListener,errorListener);
			request.setShouldCache(shouldCache);
			mQueue.add(request);
            
		} catch (Exception e) {
			// Any exception here, including a null parameter value passed to URLEncoder.encode, is
			// reported as code -2, and the method returns null.
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(-2, e.getMessage(), null);
			}
			request = null;
		}

		return request;
	}
    
	private Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {

		public void onResponse(JSONArray response) {
			Log.d(getTag(), response.toString());
			ResponseEntity responseEntity = parseData(response);
			int code = responseEntity.getCode();
			
			if (callback != null) {
				// Only 200 counts as success, and that code is whatever parseData put into the
				// entity.
				if (code == 200) {
					// 处理正确的数据格式
					callback.onSuccess(responseEntity.getCode(),
							responseEntity.getMsg(), responseEntity.getData());
				} else {
					callback.onFailure(responseEntity.getCode(),
							responseEntity.getMsg(), responseEntity.getData());
				}
			}

		}

	};
	
	protected void removeParam(String key) {
		params.remove(key);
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

	@Override
	public void setShouldCache(boolean shouldCache) {
		this.shouldCache = shouldCache;
	}
	
}
