/*
 * Checks the transaction classes against a local HTTP server that each test starts on a free port.
 * The server stores the method, path, raw query and body of the latest exchange in volatile
 * fields. It then answers according to how the path ends. Each test builds a transaction whose
 * callback is a Result, fires get or post, and waits until the callback sets success. It then
 * compares what the server saw with what the callback received. GameVolley is initialised before
 * any request is built, and the static debug flag is turned off again after each test.
 */
package com.evrovan.wan.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.volley.Request;
import com.evrovan.wan.common.GameVolley;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tmgp.lbxxttxs.AppHarness;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class TransactionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Scheme, host and port of this test's server, set in setUp. Transactions append their own
     * path to it.
     */
    private String base;
    /** What the server last saw: method, path, query and body. */
    private volatile String method, path, query, body;

    /** Records what the transaction reports. */
    static class Result implements HttpCallback {
        /**
         * Stays null until either callback runs. This lets await tell "no answer yet" apart from a
         * failure.
         */
        volatile Boolean success;
        volatile int code;
        volatile Object data;

        public void onSuccess(int code, String msg, Object obj) {
            this.code = code;
            this.data = obj;
            success = true;
        }

        public void onFailure(int code, String msg, Object obj) {
            this.code = code;
            this.data = obj;
            success = false;
        }
    }

    /** Asks base + path (develop: base + /develop + path) with the params; the answer's code and data. */
    class ObjectTransaction extends BaseJsonObjectTransaction {
        final String url;
        final Map<String, String> values;

        ObjectTransaction(String url, Map<String, String> values, Result result) {
            super(result);
            this.url = url;
            this.values = values;
        }

        public String getBasicUrl() {
            return base + url;
        }

        public String getDevelopUrl() {
            return base + "/develop" + url;
        }

        /**
         * optInt gives 0 and optString gives an empty string when a field is absent. The tests
         * show that code 200 reaches onSuccess and code 403 reaches onFailure.
         */
        public ResponseEntity parseData(JSONObject json) {
            return new ResponseEntity(json.optInt("code"), json.optString("msg"), json.opt("data"));
        }

        /**
         * Copies every entry into the request's params through setParam.
         */
        public void prepareRequestOther() {
            for (Map.Entry<String, String> value : values.entrySet()) {
                setParam(value.getKey(), value.getValue());
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        AppHarness.resetSingletons();
        GameVolley.init(app);
        // Port 0 lets the system pick a free port, and base reads the chosen port back.
        server = UpdateServer.serve(0, exchange -> {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            body = UpdateServer.read(exchange.getRequestBody());
            // /array returns [1,2] and /text returns plain. /denied returns an object with code
            // 403. Any other path returns code 200 with data "x", and /error gets that same body
            // with HTTP status 500.
            String answer = path.endsWith("/array") ? "[1,2]" : path.endsWith("/text") ? "plain"
                    : path.endsWith("/denied") ? "{\"code\":403,\"msg\":\"denied\"}" : "{\"code\":200,\"msg\":\"ok\",\"data\":\"x\"}";
            UpdateServer.send(exchange, path.endsWith("/error") ? 500 : 200, answer.getBytes("UTF-8"));
        });
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // The flag is static, so leaving it on would send later tests to the develop URL.
        GameVolley.isDebugMode = false;
        server.stop(0);
    }

    private static Map<String, String> params() {
        Map<String, String> params = new HashMap<String, String>();
        // The space and ampersand exercise encoding: "a b&c" must arrive as name=a+b%26c.
        params.put("name", "a b&c");
        return params;
    }

    private static void await(Result result) throws InterruptedException {
        // The test fails if AppHarness.waitFor returns false before either callback has run.
        assertTrue(AppHarness.waitFor(() -> result.success != null));
    }

    @Test
    public void getSendsItsParamsInTheQueryAndReachesOnSuccess() throws Exception {
        Result result = new Result();
        new ObjectTransaction("/object", params(), result).get();

        await(result);
        assertEquals("GET", method);
        assertEquals("name=a+b%26c", query);
        assertTrue(result.success);
        assertEquals(200, result.code);
        assertEquals("x", result.data);
    }

    @Test
    public void postSendsItsParamsInTheBodyUncached() throws Exception {
        Result result = new Result();
        ObjectTransaction transaction = new ObjectTransaction("/object", params(), result);
        transaction.post();

        await(result);
        assertEquals("POST", method);
        // A POST carries its params only in the body, so the query is null.
        assertNull(query);
        // The expected body ends with "&", so even a single param is followed by the separator.
        assertEquals("name=a+b%26c&", body);
        assertFalse(transaction.getJsonObjectRequest().shouldCache());
        assertTrue(result.success);
    }

    @Test
    public void arrayAndTextRequestsReachOnSuccess() throws Exception {
        Result array = new Result();
        new BaseJsonArrayTransaction(array) {
            public String getBasicUrl() { return base + "/array"; }
            // Debug mode is off in this test, so only the basic URL is requested.
            public String getDevelopUrl() { return null; }
            public String getTag() { return "array"; }
            // The data is the array's length, so the answer [1,2] yields 2.
            public ResponseEntity parseData(JSONArray json) { return new ResponseEntity(200, "", json.length()); }
            public void prepareRequestOther() { }
        }.get();
        await(array);
        assertEquals(2, array.data);

        Result text = new Result();
        new BaseObjectTransaction(text) {
            public String getBasicUrl() { return base + "/text"; }
            public String getDevelopUrl() { return null; }
            public ResponseEntity parseData(String answer) { return new ResponseEntity(200, "", answer); }
            public void prepareRequestOther() { }
        }.get();
        await(text);
        assertEquals("plain", text.data);
    }

    @Test
    public void aCodeOtherThan200ReachesOnFailure() throws Exception {
        Result result = new Result();
        new ObjectTransaction("/denied", params(), result).get();

        await(result);
        assertFalse(result.success);
        // The code comes from the body's code field; the HTTP status for /denied is 200.
        assertEquals(403, result.code);
    }

    @Test
    public void aServerErrorOrABodyThatIsNotJsonReachesOnFailure() throws Exception {
        Result error = new Result();
        new ObjectTransaction("/error", params(), error).get();
        await(error);
        assertFalse(error.success);
        // Here the HTTP status 500 is the code that reaches onFailure.
        assertEquals(500, error.code);

        Result notJson = new Result();
        new ObjectTransaction("/text", params(), notJson).get();
        await(notJson);
        assertFalse(notJson.success);
        // A body that is not a JSON object reaches onFailure with NO_RESPONSE; no exception is
        // thrown to the test.
        assertEquals(BaseTranscation.NO_RESPONSE, notJson.code);
    }

    @Test
    public void debugModeUsesTheDevelopUrl() throws Exception {
        GameVolley.isDebugMode = true;
        Result result = new Result();
        new ObjectTransaction("/object", params(), result).get();

        await(result);
        // The server sees "/develop" between the base and the transaction's own path.
        assertEquals("/develop/object", path);
    }

    @Test
    public void cancelDropsWhatIsQueuedForTheContext() throws Exception {
        Result result = new Result();
        ObjectTransaction transaction = new ObjectTransaction("/object", params(), result);
        transaction.get();
        Request<JSONObject> request = transaction.getJsonObjectRequest();
        // The request is tagged with the application so that GameVolley.cancel(app) finds it by
        // that tag.
        request.setTag(app);

        GameVolley.cancel(app);

        assertTrue(request.isCanceled());
        // Gives a late answer time to arrive and the looper a chance to deliver it. success stays
        // null only if the cancel took effect.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result.success);
    }
}
