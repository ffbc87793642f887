package com.huawei.deviceCloud.microKernel.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP calls of the plugin kernel.
 */
public class HttpUtil {

    /**
     * HttpURLConnection follows the system's proxy itself, so the context is not kept.
     */
    public HttpUtil(Context context) {
    }

    /**
     * POSTs body as UTF-8 with the headers, and appends the answer to result.
     */
    public void post(String url, Map<String, String> headers, String body, StringBuffer result) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // headers must not be null; an empty map sends only the defaults.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            OutputStream out = connection.getOutputStream();
            // The body must be written before getInputStream, which sends the request and reads
            // the status.
            out.write(body.getBytes("UTF-8"));
            out.close();
            // getInputStream throws IOException for a status of 400 or above, and result then
            // stays as it was.
            Reader in = new InputStreamReader(connection.getInputStream(), "UTF-8");
            char[] buffer = new char[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                result.append(buffer, 0, read);
            }
            in.close();
        } finally {
            // Releases the connection even when reading fails.
            connection.disconnect();
        }
    }
}
