/*
 * Runs the requests of all given items one after another on one background thread and keeps one
 * Answer per url, in the order they were fetched. Only when every url has been tried are the
 * answers handed to their callbacks on the main thread, in that same order. Each Answer carries
 * its own callback, so items with different callbacks can share one run.
 */
package com.jalrevel.tourpal.base;

import android.os.AsyncTask;

import com.jalrevel.tourpal.utils.Logger;
import com.jalrevel.tourpal.utils.SpecLogger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the urls of each item with GET, exactly as they were built (nothing is encoded here).
 * The answer is parsed by the item's callback on the background thread; onTaskDone, or
 * errorDuringCommunication when the request or the parsing failed, then runs on the main thread.
 */
public class HttpGetTask extends AsyncTask<HttpGetTaskItem, Void, List<HttpGetTask.Answer>> {

    private SpecLogger logger = new SpecLogger(this.getClass().getSimpleName());

    /**
     * Outcome of one url: error is set when opening, reading or parsing threw; otherwise status
     * and result hold the reply.
     */
    static class Answer {
        TaskCallBack callBack;
        int status;
        Object result;
        Exception error;
    }

    @Override
    protected List<Answer> doInBackground(HttpGetTaskItem... items) {
        List<Answer> answers = new ArrayList<>();
        for (HttpGetTaskItem item : items) {
            // The single url comes first, then the list: url "a" with urls ["b", "c"] gives a, b,
            // c, three Answers for the same callback.
            List<String> urls = new ArrayList<>();
            if (item.url != null) {
                urls.add(item.url);
            }
            urls.addAll(item.urls);

            for (String url : urls) {
                Answer answer = new Answer();
                answer.callBack = item.callBack;
                HttpURLConnection connection = null;
                try {
                    logger.showLog("GET " + url);
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    // getInputStream throws for a 4xx or 5xx reply, so such a reply ends as an
                    // error and never reaches onTaskDone; the status is read only after it
                    // succeeds.
                    InputStream content = connection.getInputStream();
                    answer.status = connection.getResponseCode();
                    answer.result = item.callBack.parseInputStream(content);
                    content.close();
                } catch (Exception e) {
                    answer.error = e;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                answers.add(answer);
            }
        }
        return answers;
    }

    @Override
    protected void onPostExecute(List<Answer> answers) {
        for (Answer answer : answers) {
            if (answer.error != null) {
                Logger.log("HttpGetTask", "GET failed: " + answer.error);
                answer.callBack.errorDuringCommunication(answer.error);
                continue;
            }
            // A callback that throws is logged, and the remaining answers are still delivered.
            try {
                answer.callBack.onTaskDone(answer.status, answer.result);
            } catch (Exception e) {
                Logger.logException(this, e.toString());
            }
        }
    }
}
