/*
 * Gson data model for a routing reply: metadata, the list of routes, and each route's waypoints,
 * legs, maneuvers and summary. Gson fills fields by matching JSON keys, so a renamed field no
 * longer matches and simply stays null.
 */
package com.ralrarix.here.model;

import java.util.List;

public class Response {
    public MetaInfo metaInfo;
    public List<Route> route;
    public String language;

    /**
     * One candidate route; the list keeps the order of the JSON array.
     */
    public class Route {
        public List<WayPoint> waypoint;
        public Mode mode;
        public List<Leg> leg;
        public Summary summary;

        private class Mode {
            String type;
            String trafficMode;
            List<String> transportModes;
            List<String> feature;
        }

        public class Leg {
            public WayPoint start;

            public WayPoint end;
            public List<Maneuver> maneuver;

            public class Maneuver {
                /**
                 * The leading underscore matches the JSON key as written; travel time and length
                 * stay strings rather than numbers.
                 */
                public String _type;
                public Position position;
                public String instruction;
                public String travelTime;
                public String length;
                public String id;

                /**
                 * Coordinates are kept as text, so callers must parse them before any arithmetic.
                 */
                public class Position {
                    public String latitude;
                    public String longitude;
                }
            }
        }

        /**
         * Holds two coordinate pairs, mapped and original, each as latitude and longitude strings.
         */
        public class WayPoint {
            public String linkId;
            public MappedPosition mappedPosition;
            public OriginalPosition originalPosition;
            public String type;
            public String spot;
            public String sideOfStreet;
            public String mappedRoadName;
            public String label;
            public String shapeIndex;

            public class OriginalPosition {
                public String latitude;
                public String longitude;
            }

            public class MappedPosition {
                public String latitude;
                public String longitude;
            }
        }

        private class Summary {
            public String distance;
            public String trafficTime;
            public String baseTime;
            public String _type;
            public String[] flags;
            public String text;
            public String travelTime;
        }
    }

    public class MetaInfo {
        public String timeStamp;
        public String mapVersion;
        public String moduleVersion;
        public String interfaceVersion;
    }
}
