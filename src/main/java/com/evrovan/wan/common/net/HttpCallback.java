package com.evrovan.wan.common.net;

/**
 * Both methods receive the code, message and data from the parsed entity, or -2 when the request
 * could not be built.
 */
public interface HttpCallback {
	/**
	 * 数据加载成功后处理
	 * @param code 返回码,正常时为200
	 * @param msg	对返回码的描述
	 * @param obj	返回数据对象
	 */
	public void onSuccess(int code, String msg, Object obj);
	
	/**
	 * 数据加载失败后处理
	 * @param code 返回码,请求异常时为-2
	 * @param msg	对返回码的描述
	 * @param obj	返回数据对象
	 */
	public void onFailure(int code, String msg, Object obj);
}
