/*
 * Turns a stream or a file into a JSONObject, logging any read, parse or open failure and
 * returning null, so callers test for null instead of catching.
 */
package com.huawei.deviceCloud.microKernel.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads JSON objects, giving null for anything that isn't readable JSON.
 */
public final class Json {

    static final EXLogger logger = EXLogger.getInstance();

    private Json() {
    }

    /**
     * Reads the stream as a UTF-8 JSON object and closes it.
     */
    public static JSONObject inputStream2Json(InputStream in) {
        try {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // The whole body is buffered before decoding, so a UTF-8 character split across two
            // reads still decodes correctly.
            while ((read = in.read(buffer)) > 0) {
                text.write(buffer, 0, read);
            }
            return new JSONObject(text.toString("UTF-8"));
        } catch (IOException e) {
            logger.e("Fail to read json", e);
        } catch (JSONException e) {
            logger.e("Fail to parse json", e);
        } finally {
            // The stream is closed on success and on failure; an error while closing is logged,
            // not thrown.
            try {
                in.close();
            } catch (IOException e) {
                logger.e("Fail to close json stream", e);
            }
        }
        return null;
    }

    public static JSONObject getJsonFromFile(File file) {
        try {
            // The stream opened here is closed by inputStream2Json.
            return inputStream2Json(new FileInputStream(file));
        } catch (IOException e) {
            logger.e("Fail to open ", file, e);
            return null;
        }
    }
}
