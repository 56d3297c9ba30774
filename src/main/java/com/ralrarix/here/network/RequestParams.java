/*
 * Assembles the query map for a route request: the builder turns each waypoint into a numbered
 * key, and build adds credentials and a fixed routing mode. The map the builder filled is handed
 * over as is, not copied.
 */
package com.ralrarix.here.network;

import com.ralrarix.here.utils.ConstantUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

    private Map<String, String> queryMap;

    Map<String, String> getQueryMap() {
        return queryMap;
    }

    public static class Builder {
        Map<String, String> qMap = new HashMap<>();

        Builder waypoints(List<String> waypoints) {
            setWaypoints(waypoints);
            return this;
        }

        private void setWaypoints(List<String> waypoints) {
            for (int i = 0; i < waypoints.size(); i++) {
                // Keys are zero-based by list position, so two points give waypoint0 and
                // waypoint1.
                String key = "waypoint"+i;
                String value = "geo!"+waypoints.get(i);
                qMap.put(key, value);
            }
        }

        public RequestParams build() {
            RequestParams params = new RequestParams();
            qMap.put("app_id", ConstantUtil.appId);
            qMap.put("app_code", ConstantUtil.appCode);
            qMap.put("mode", "fastest;pedestrian;");
            params.queryMap = qMap;
            return params;
        }

    }
}
