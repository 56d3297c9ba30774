package com.ralrarix.foursquareapi.network;

import com.ralrarix.foursquareapi.interfaces.DataResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one Foursquare request on its own thread and hands the outcome to the handler, on that
 * thread. The Foursquare v2 venue endpoints are read with GET, so the already encoded query is
 * appended to the url. On success the handler gets the body together with the same query, from
 * which FourSquareConnector reads the categoryId back.
 */
class HttpTasker {

    private DataResponseHandler handler;

    private HttpTasker(DataResponseHandler handler) {
        this.handler = handler;
    }

    /**
     * A new tasker per call, bound to the given handler.
     */
    static HttpTasker getInstance(DataResponseHandler handler) {
        return new HttpTasker(handler);
    }

    void startPostTask(final String url, final String query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url + "?" + query).openConnection();
                    connection.setRequestMethod("GET");
                    int code = connection.getResponseCode();
                    if (code >= 200 && code < 300) {
                        String body = readBody(connection.getInputStream());
                        handler.onResultSuccess(body, query);
                    } else {
                        handler.onResultError("HTTP " + code + " " + connection.getResponseMessage());
                    }
                } catch (Exception e) {
                    handler.onResultError(e.toString());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static String readBody(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
