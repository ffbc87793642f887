package com.huawei.deviceCloud.microKernel.util;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;

/**
 * Runs an HttpClient request through the system's proxy where one is set.
 */
public class ProxyUtil {

    static final EXLogger logger = EXLogger.getInstance();

    private final Context context;

    public ProxyUtil(Context context) {
        this.context = context;
    }

    /**
     * @return the answer, or null when the request can't be made
     */
    @SuppressWarnings("deprecation")
    public HttpResponse getHttpResponce(String url, HttpClient client, HttpUriRequest request) {
        // The host is null or empty without a proxy; the client's routing then stays unchanged.
        String host = android.net.Proxy.getHost(context);
        if (host != null && host.length() > 0) {
            // Set on the client's params, so it stays for later requests through the same client.
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, android.net.Proxy.getPort(context)));
        }
        try {
            return client.execute(request);
        } catch (IOException e) {
            logger.e("Fail to get ", url, e);
            // Null means no answer came; an HTTP error status still returns the response.
            return null;
        }
    }
}
