/*
 * Abstract callback that adds two hooks to the asynchronous task callback: one parses the response
 * stream and one reports errors.
 */
package com.jalrevel.tourpal.base;

import java.io.InputStream;

public abstract class TaskCallBack extends AsyncTaskCallBack{
	public abstract Object parseInputStream(InputStream content) throws Exception;
	public abstract void errorDuringCommunication(Exception e);
}
