package com.jalrevel.tourpal.base;

import java.util.ArrayList;
import java.util.List;

/**
 * One GET request for HttpGetTask: url (if set) and then every entry of urls are fetched, and each
 * answer goes to callBack.
 */
public class HttpGetTaskItem {

    public String url;
    public List<String> urls = new ArrayList<>();
    public TaskCallBack callBack;
}
