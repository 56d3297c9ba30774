package com.jalrevel.tourpal.base;

import com.jalrevel.tourpal.utils.SpecLogger;

/**
 * Receives the outcome of background work. The HTTP tasks call onTaskDone on the main thread;
 * DownloadsManager also calls it directly with status 1 when a task is queued or a city removed.
 */
public abstract class AsyncTaskCallBack {

    protected SpecLogger logger = new SpecLogger(this.getClass().getSimpleName());

    /**
     * status is the HTTP status code for the HTTP tasks; result is what the callback parsed.
     */
    public abstract void onTaskDone(int status, Object result) throws Exception;
}
