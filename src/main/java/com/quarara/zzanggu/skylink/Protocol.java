package com.quarara.zzanggu.skylink;

import org.json.JSONObject;

/**
 * 网络相关的请求抽象类
 */
public abstract class Protocol {
    /**
     * This is public and not final, so any code can reassign it at runtime.
     */
    public static String URL_PREFIX = "http://203.0.113.10:8080/Rank/rank/baidu_callback.action";

    /**
     * 组合请求的URL
     *
     * @return 请求的URL
     */
    public abstract String getUrl();

    /**
     * 组合请求参数
     *
     * @return 请求参数
     */
    public abstract String getParams();

    /**
     * 解析返回的数据
     *
     * @param result
     */
    public abstract void parseResponse(JSONObject result);
}
