/*
 * Maps a goal activity-stream response: ViewModels holds activitystream, whose ActivityStream
 * carries one page of StreamItems plus a SkipToken string. Each nested class skips JSON keys it
 * does not map.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class GoalStreamModel extends GoalBaseModel.Result {
    public ViewModel ViewModels;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ViewModel
    {
        public ActivityStreamParent activitystream;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ActivityStreamParent extends GoalBaseModel.ViewTypeBase {
        public String GroupingId;
        public ActivityStreamChild ActivityStream;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ActivityStreamChild {
        public StreamItemModel[] StreamItems;
        public String SkipToken;
    }
}
