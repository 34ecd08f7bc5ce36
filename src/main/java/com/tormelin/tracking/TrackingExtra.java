package com.tormelin.tracking;

import java.util.List;

/** Extra fields of a tracked event (see TrackingUtils.appendExtraData). */
public class TrackingExtra {
    public static final int ELEMENT_TYPE_NONE = -1;

    public String currentBookId;
    /** JSON merged into the event (the sensors data of the element). */
    public String elementParameter;
    public String extraParameter;
    public String type;
    public int elementType = ELEMENT_TYPE_NONE;
    public String clickContent;
    public String bookId;
    public String chapterId;
    public List<String> values;

    public static class TrackingExtraBuilder {
        private final TrackingExtra extra = new TrackingExtra();

        public static TrackingExtraBuilder create() {
            return new TrackingExtraBuilder();
        }

        public TrackingExtraBuilder setSensorsData(String sensorsData) {
            extra.elementParameter = sensorsData;
            return this;
        }

        public TrackingExtra build() {
            return extra;
        }
    }
}
