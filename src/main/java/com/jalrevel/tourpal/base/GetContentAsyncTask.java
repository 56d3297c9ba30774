package com.jalrevel.tourpal.base;

import android.os.AsyncTask;

import com.jalrevel.tourpal.interfaces.NameValuePair;
import com.jalrevel.tourpal.utils.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts the task's name/value pairs as a form body to task.url. The answer is parsed by the
 * task's callback on the background thread and kept in task.response; onTaskDone, or
 * errorDuringCommunication when the request or the parsing failed, then runs on the main thread.
 */
public class GetContentAsyncTask extends AsyncTask<Void, Void, Object> {

    /**
     * The form is encoded as ISO-8859-1, the default of HTML forms: ContentManager turns a search
     * text into its UTF-8 bytes one char each, so the body then carries the text's UTF-8 bytes.
     */
    private static final String FORM_CHARSET = "ISO-8859-1";

    private Task task;
    private int status;
    private Exception error;

    public GetContentAsyncTask(Task task) {
        this.task = task;
    }

    @Override
    protected Object doInBackground(Void... params) {
        Object result = null;
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (NameValuePair pair : task.nameValuePairs) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(pair.getName(), FORM_CHARSET)).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), FORM_CHARSET));
            }
            byte[] bytes = body.toString().getBytes(FORM_CHARSET);

            connection = (HttpURLConnection) new URL(task.url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();

            InputStream content = connection.getInputStream();
            status = connection.getResponseCode();
            result = task.callBack.parseInputStream(content);
            content.close();
            task.response = result;
        } catch (Exception e) {
            error = e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (error != null) {
            Logger.log("GetContentAsyncTask", "POST " + task.url + " failed: " + error);
            task.callBack.errorDuringCommunication(error);
            return;
        }
        try {
            task.callBack.onTaskDone(status, result);
        } catch (Exception e) {
            Logger.logException(this, e.toString());
        }
    }
}
