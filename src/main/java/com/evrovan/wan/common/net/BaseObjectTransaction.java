/*
 * Base for requests whose response is read as a plain string and handed to parseData. It takes
 * fresh parameters from prepareRequestOther, picks the develop or basic URL by
 * GameVolley.isDebugMode, adds the query string only for GET, and queues an ObjectRequest on the
 * shared queue. The callback gets onSuccess only for entity code 200 and onFailure for any other
 * code.
 */
package com.evrovan.wan.common.net;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.evrovan.wan.common.GameVolley;

import java.util.HashMap;

public abstract class BaseObjectTransaction extends BaseTranscation{
	
	public BaseObjectTransaction(HttpCallback callback){
		this.callback = callback;
		// Throws IllegalStateException unless GameVolley.init has run.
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
	
	public abstract ResponseEntity parseData(String response);
	
	public void post(){
		process(Request.Method.POST);
	}
	
    public void prepareRequest(){
    	initParams();
    	prepareRequestOther();
    }

	public abstract void prepareRequestOther();

	public Request<String> process(int method) {
		prepareRequest();
		
		if (GameVolley.isDebugMode) {
			url = getDevelopUrl();
		} else {
			url = getBasicUrl();
		}
		
		if(method==Request.Method.GET){
			url=getUrlWithQueryString(url);
		}
		
		ObjectRequest request = null;
		try {
			request = new ObjectRequest(method, url,params,responseListener,errorListener);
			request.setShouldCache(shouldCache);
			// POST requests are never cached, whatever shouldCache holds; every other method uses
			// the flag.
			if(Request.Method.POST==method){
				request.setShouldCache(false);
			}
			mQueue.add(request);
            
		} catch (Exception e) {
			// Errors are reported as code -2. The method returns null if building the request
			// failed, or the built request if only queuing it failed.
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(-2, e.getMessage(), null);
			}
		}

		return request;
	}
    
	private Response.Listener<String> responseListener = new Response.Listener<String>() {

		public void onResponse(String response) {
			// Every raw response body is logged under a fixed tag before parsing.
			Log.d("BaseObjectTransaction", response);
			ResponseEntity responseEntity = parseData(response);
			int code = responseEntity.getCode();
			
			if (callback != null) {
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
	
}
