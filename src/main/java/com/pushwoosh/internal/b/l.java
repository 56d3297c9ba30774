/*
 * Sends requests to a JSON-over-HTTP endpoint through one background worker thread fed by the
 * static queue b. Callers enqueue with a(Context, h); the first call starts the worker, which
 * takes requests in order, may wait a second so more can arrive, and merges queued requests of the
 * same class into one call when the request is an o. It posts the combined params once and hands
 * the single result or failure to every request in that batch, then notifies them on the main
 * looper. The base URL comes from d.g, falls back to c, and is passed back to d.a on every send
 * and failure.
 */
package com.pushwoosh.internal.b;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.pushwoosh.internal.utils.JsonUtils;
import com.pushwoosh.internal.utils.PWLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class l {

    /**
     * The worker thread; null until the first enqueue and again after the worker dies, so the next
     * enqueue starts a new one.
     */
    private static Thread a_4 = null;
    private static BlockingQueue<h> b = new LinkedBlockingQueue<h>();

    /**
     * Result of one HTTP call: b holds the HTTP code, a the status_code from the body, c the
     * parsed body; a() and b() read them in that crossed order.
     */
    public static class a {
        private int a;

        private int b;

        private JSONObject c;

        public a(int httpCode, int statusCode, JSONObject body) {
            this.b = httpCode;
            this.a = statusCode;
            this.c = body;
        }

        public int a() {
            return b;
        }

        public void a(int httpCode) {
            this.b = httpCode;
        }

        public void a(JSONObject body) {
            this.c = body;
        }

        public int b() {
            return a;
        }

        public void b(int statusCode) {
            this.a = statusCode;
    }

        public JSONObject c() {
                return c;
            }
    }

    /**
     * Posts params wrapped as {"request": ...} to baseUrl + method and returns the codes and body.
     * Any failure, including a non-JSON body or one without status_code, passes c(context) to d.a
     * and is rethrown.
     */
    private static a a(Context context, Map<String, Object> params, String method) throws IOException, JSONException {
        a response = new a(500, 0, null);

        BufferedInputStream in = null;
        OutputStream out = null;

        try {
            String baseUrl = com.pushwoosh.internal.utils.d.g(context);

            if (TextUtils.isEmpty(baseUrl)){
                baseUrl = c(context);
        }

            // The slash is appended first, so a stored base without it still matches the
            // plain-http literal below and is swapped for c's URL.
            if (!baseUrl.endsWith("/")) {
                baseUrl += "/";
            }

            if (baseUrl.equals("http://cp.pushwoosh.com/json/1.3/")) {
                baseUrl = c(context);
                com.pushwoosh.internal.utils.d.a(context, baseUrl);
            }

            com.pushwoosh.internal.utils.d.a(context, baseUrl);

            URL url = new URL(baseUrl + method);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            connection.setDoOutput(true);

            JSONObject data = new JSONObject();
            data.put("request", JsonUtils.mapToJson(params));

            // The length counts bytes in the same default-charset encoding that is written below.
            connection.setRequestProperty("Content-Length", String.valueOf(data.toString().getBytes().length));

            connection.setUseCaches(false);

            out = connection.getOutputStream();
            out.write(data.toString().getBytes());
            out.flush();
            out.close();


            in = new BufferedInputStream(connection.getInputStream());

            ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count = -1;
            while ((count = in.read(buffer)) >= 0) {
                byteArray.write(buffer, 0, count);
            }
            byteArray.close();
            String result = new String(byteArray.toByteArray());
            result = result.trim();

            if(!"setAttributes".equals(method)){
                PWLog.info("RequestManager", "\nx\n| " +
                        "    Pushwoosh request:\n" +
                        "| Url: " + baseUrl + method + "\n" +
                        "| Payload: " + data.toString() + "\n" +
                        "| Response: " + result + "\nx");
            }

            JSONObject body = new JSONObject(result);
            response.a(body);
            response.a(connection.getResponseCode());
            response.b(body.getInt("status_code"));

        }
        catch (Exception ex) {
            com.pushwoosh.internal.utils.d.a(context, c(context));
            throw ex;
        }
        finally {
            if (in != null)
                in.close();

            if (out != null)
                out.close();
        }

        return response;
    }

    public static String a(Context context) {
        return b(context) + "/content/%s";
    }

    /**
     * Removes every occurrence of /json/1.3/ from c's URL, so a() yields that root followed by
     * /content/%s, a template for String.format.
     */
    public static String b(Context context) {
        return c(context).replace("/json/1.3/", "");
    }

    /**
     * Uses the URL from utils.a.a(context).f(), or the built-in https endpoint when that value is
     * null or empty.
     */
    private static String c(Context context) {
        String url = com.pushwoosh.internal.utils.a.a(context).f();

        if (TextUtils.isEmpty(url))
            url = "https://cp.pushwoosh.com/json/1.3/";

        return url;
    }

    /**
     * Merges the request's params into parent in place and returns parent. A Map value is added
     * into a Map already stored under the same key; any other value replaces the old one. For
     * example, parent {tags:{x:1}} plus {tags:{y:2}} gives {tags:{x:1,y:2}}, and on a clash inside
     * the map the newer value wins.
     */
    private static Map<String, Object> c(Context context, Map<String, Object> parent, h request) {
        Map<String, Object> params = request.getParams(context);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (value instanceof Map) {
                Map<String, Object> sub = (Map<String, Object>) parent.get(key);
                if (sub != null && sub instanceof Map) {
                    sub.putAll((Map<String, Object>) value);
                    value = sub;
                }
            }

            parent.put(key, value);
        }

        return parent;
    }

    /**
     * Makes a single attempt and returns the body only when both the HTTP code and status_code are
     * 200; any base_url in that body is then passed to d.a and the request parses the body.
     * Otherwise the caught exception, or a new one whose message is the body text, is set on the
     * request and null is returned. Requests of class m are not logged.
     */
    public static JSONObject a(Context context, Map<String, Object> params, h request) {
        if (!(request instanceof m)) {
            PWLog.debug("RequestManager", "Try To send: " + request.getMethod());
        }

        a response = new a(500, 0, null);
        Exception exception = null;

        for (int i = 0; i < 1; i++) {
            try {
                response = a(context, params, request.getMethod());

                if (200 == response.a() && 200 == response.b()) {
                    if (!(request instanceof m)) {
                        PWLog.debug("RequestManager", request.getMethod() + " response success");
                    }
                    JSONObject json = response.c();
                    if (json != null) {
                        if (json.has("base_url")) {
                            com.pushwoosh.internal.utils.d.a(context, json.optString("base_url"));
                        }

                        request.parseResponse(json);
                    }
                    return json;
                }
            }
            catch (Exception ex) {
                exception = ex;
            }
        }

        if (exception == null) {
            String msg = "";
            if (response.c() != null) {
                msg = response.c().toString();
            }

            exception = new Exception(msg);
        }

        if (!(request instanceof m)) {
            PWLog.error("RequestManager", "ERROR: " + exception.getMessage() + ". Response = " + response.c(), exception);
        }

        request.setException(exception);

        return null;
    }

    /**
     * Enqueues the request, first starting the worker under the queue's lock so two callers cannot
     * start two threads.
     */
    public static void a(final Context context, final h request) {
        synchronized (b) {
            if (a_4 == null) {
                a_4 = new Thread() {
                    @Override
                    public void run() {
                        try {
                            while (true) {
                                final ArrayList<h> list = new ArrayList<h>();

                                h request = b.take();
                                d noDelay = request.getClass().getAnnotation(d.class);
                                // When the class lacks the d annotation and nothing else is
                                // waiting, the worker sleeps a second, so requests added meanwhile
                                // are found by the merge below.
                                if (noDelay == null && b.size() == 0) {
                                    sleep(1000);
                                }
                                Map<String, Object> params = request.getParams(context);

                                list.add(request);

                                // Pull queued requests of the same kind and merge their params into one call
                                if (request instanceof o) {
                                    // Each match is removed and i steps back, while other requests
                                    // go back to the tail. Example: with queue [x, y] and only y
                                    // matching, x moves to the tail, y is merged, x is taken and
                                    // re-added once more, and the loop ends with [x].
                                    for (int i = 0; i < b.size(); i++) {
                                        h next = b.take();

                                        // True when request is an instance of next's class, that
                                        // is, when next's class is request's class or one of its
                                        // superclasses.
                                        if (next.getClass().isInstance(request)) {
                                            params = l.c(context, params, next);
                                            list.add(next);
                                            i--;
                                        } else {
                                            b.add(next);
                                        }
                                    }
                                }

                                JSONObject response = l.a(context, params, request);

                                // The first request already got its result inside a(context,
                                // params, request); each merged one parses the same response or
                                // gets a failure naming the first request's method.
                                for (h sub : list) {
                                    if (response != null && sub != request) {
                                        try {
                                            sub.parseResponse(response);
                                        }
                                        catch (JSONException e) {
                                            sub.setException(e);
                                        }
                                    } else if (sub != request) {
                                        sub.setException(new Exception("Request " + request.getMethod() + " failed"));
                                    }
                                }

                                // setProcessed runs on the main thread; the list is new for each
                                // round, so the posted runnable sees only this batch.
                                Handler handler = new Handler(context.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (h request : list) {
                                            request.setProcessed();
                                        }
                                    }
                                });
                            }
                        } catch(Exception e) {
                            // Any exception, including an interrupt during take, ends the worker;
                            // clearing a_4 lets the next enqueue start a new one.
                            PWLog.exception(e);
                            l.a_4 = null;
                        }
                    }
                };

                a_4.start();
            }
        }

        b.add(request);
        return;
    }
}
