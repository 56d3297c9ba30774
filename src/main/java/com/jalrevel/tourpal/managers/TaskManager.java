/*
 * Starts background network work for the app through one lazily created shared instance.
 * getContent logs the request and then runs a Task in a GetContentAsyncTask. getHttpGet runs an
 * HttpGetTaskItem in a new HttpGetTask and returns that task to the caller. Both methods return
 * right after execute(), so results come back through the async task classes, not through this
 * class.
 */
package com.jalrevel.tourpal.managers;

import com.jalrevel.tourpal.base.GetContentAsyncTask;
import com.jalrevel.tourpal.base.HttpGetTask;
import com.jalrevel.tourpal.base.HttpGetTaskItem;
import com.jalrevel.tourpal.base.Task;
import com.jalrevel.tourpal.interfaces.NameValuePair;
import com.jalrevel.tourpal.utils.Logger;
import com.jalrevel.tourpal.utils.SpecLogger;

import java.util.ArrayList;

public class TaskManager {

   private static final String TAG = "TaskManager";
   /**
    * Created on the first getInstance call and reused after that.
    */
   private static TaskManager mInstance;
   private SpecLogger logger = new SpecLogger("TASKMANAGER");

   private TaskManager() {}

   public static TaskManager getInstance() {
      if (mInstance == null) {
         mInstance = new TaskManager();
      }
      return mInstance;
   }

   /**
    * Builds a query string for the log only; the Task itself goes to GetContentAsyncTask
    * unchanged.
    */
   public void getContent(Task task) {
      // Fixed at true, so every call logs the request URL.
      boolean debug = true;
      if(debug){
         String param = "";
         ArrayList<NameValuePair> params = task.nameValuePairs;
         for (NameValuePair pair : params) {
            // Pairs (a,1) and (b,2) give "a=1&b=2&", and the trailing "&" is cut below to give
            // "a=1&b=2".
            param += pair.getName() + "=" + pair.getValue() + "&";
         }
         // With no pairs the string stays empty, and substring would throw on length 0, so the
         // check is needed.
         if (!param.isEmpty()) {
            param = param.substring(0, param.length() - 1);
         }
         Logger.log(TAG, task.url + param);
      }
      GetContentAsyncTask asyncTask = new GetContentAsyncTask(task);
      asyncTask.execute();
   }
   
   public HttpGetTask getHttpGet(HttpGetTaskItem httpGetTaskItem){
      
      // Fixed at false, so the URL loop below never runs.
      boolean debug = false;
      if(debug){
         for(String url: httpGetTaskItem.urls)
            logger.showLog("getHTTP url : "  + url);
      }
      
      // A new HttpGetTask is made on each call, and the started task is returned so the caller
      // keeps a reference to it.
      HttpGetTask asyncTask = new HttpGetTask();
      asyncTask.execute(httpGetTaskItem);
      return asyncTask;
   }
}
