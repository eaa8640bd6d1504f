/*
 * Holds one logged activity as the app edits it and as it travels to and from the server as JSON
 * through Jackson. The linked ActivityType drives updateOptions, which decides which inputs
 * (steps, duration, distance, elevation, achieved count) apply; the constructors and both
 * setActivityType overloads rerun it. Many fields are hidden from JSON and exposed instead through
 * annotated accessors that convert formats: duration arrives in milliseconds and leaves as "Xh
 * Ym", dates are read to the minute and written with a zone offset, and data points pass through
 * Units helpers into miles and feet.
 */
package org.veltevo.veltevo2.models;

import android.graphics.Bitmap;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddActivity {
    /**
     * Hidden as a field; the ActivityId key goes through the annotated accessors below, and a null
     * or empty id is left out of the output.
     */
    @JsonIgnore
    private String activityId;
    public int achievedcount;
    @JsonIgnore
    public boolean isMadlib = false;
    @JsonIgnore
    public boolean showAchieveCount = false;
    @JsonIgnore
    public boolean isValid = true;
    /**
     * Numeric form of privacyLevel, set together with it by setPrivacyLevel: 100 for Public, 1 for
     * Friends, 0 for Private.
     */
    @JsonIgnore
    public int privacy = 1;
    @JsonIgnore
    public Bitmap photo;
    @JsonIgnore
    public boolean photoWasSet = false;
    @JsonIgnore
    public boolean showDistance = false;
    @JsonIgnore
    public boolean showDuration = false;
    @JsonIgnore
    public boolean showSteps = false;
    @JsonIgnore
    public boolean showElevation = false;
    @JsonIgnore
    public boolean editing = false;
    @JsonIgnore
    public ActivityType activityType;

    @JsonIgnore
    public String DateUpdated;
    private String comment;
    public String GoalId;
    private String parentActivityId;
    @JsonIgnore
    public List<SimpleFriend> friends;
    public String SuggestedPlanStepId = null;
    private String[] partners;
    @JsonIgnore
    private Location location;
    /**
     * Measurements are kept as strings with separate unit strings; setActivityType(ActivityType)
     * clears the values but leaves the units.
     */
    @JsonIgnore
    private String elevationUnits = null;
    @JsonIgnore
    private String elevation = null;

    @JsonIgnore
    private String distanceUnits = null;
    @JsonIgnore
    private String distance = null;

    @JsonIgnore
    private String steps = null;
    private String privacyLevel = "Friends";

    /**
     * Whole hours and minutes as decimal strings; null means not yet set, and getWhen writes "0"
     * into each missing part when it needs them.
     */
    @JsonIgnore
    private String durationHours;
    @JsonIgnore
    private String durationMinutes;

    private Date when;

    @JsonIgnore
    public String sourceNetworkId;
    @JsonIgnore
    public String pictureURL;

    @JsonIgnore
    public String serverZeroPointReason;
    @JsonIgnore
    public String points;

    public AddActivity(ActivityType activityType) {
        this.activityType = activityType;
        updateOptions();
    }

    /**
     * The empty ActivityType has a null DataPoints, so updateOptions takes its reset branch:
     * duration shown, everything else hidden.
     */
    public AddActivity() {
        activityType = new ActivityType();
        updateOptions();
    }

    /**
     * Recomputes the show flags and copies GoalId from the type, replacing any GoalId set earlier.
     * Steps are shown only for one specific type id, with duration shown exactly when steps are
     * not. With DataPoints present, each entry's Type turns on distance, elevation or the achieved
     * count, and other types are ignored; without DataPoints the reset branch forces duration on
     * and steps off even for the steps type.
     */
    public void updateOptions() {
        showSteps = activityType.ActivityTypeId != null && activityType.ActivityTypeId.equals(Long.toString(3940649673949324L));
        showDuration = !showSteps;
        this.GoalId = activityType.GoalId;
        ActivityType.DataPoint [] dp = this.activityType.DataPoints;
        if (dp != null) {
            showAchieveCount = false;
            showDistance = false;
            showElevation = false;
            for (int i=0; i<dp.length; i++) {
                if (dp[i].Type.equalsIgnoreCase("Distance"))
                    showDistance = true;
                else if (dp[i].Type.equalsIgnoreCase("Climb"))
                    showElevation = true;
                else if (dp[i].Type.equalsIgnoreCase("achievedcount")) {
                    showAchieveCount = true;
                }
            }
        } else {
            this.showSteps = false;
            this.showElevation = false;
            this.showDistance = false;
            this.showDuration = true;
            this.showAchieveCount = false;
        }
    }

    @JsonIgnore
    public String getVerbPast() {
        return activityType.VerbPast;
    }
    @JsonIgnore
    public String getLocationName() {
        return location != null ? location.getName() : "";
    }
    @JsonIgnore
    public String getLocationNameOrNull() {
        return location != null ? location.getName() : null;
    }

    @JsonProperty("Points")
    public void setPoints(String points) {
        this.points = points;
    }

    /**
     * ActivityTypeId and ActivityType read and write the linked ActivityType object rather than
     * fields of their own.
     */
    @JsonProperty("ActivityTypeId")
    public String getActivityTypeId() {
        return activityType.ActivityTypeId;
    }
    @JsonProperty("ActivityTypeId")
    public void setActivityTypeId(String activityTypeId) {
        this.activityType.ActivityTypeId = activityTypeId;
    }

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("ActivityId")
    public String getActivityId() {
        return activityId;
    }
    @JsonProperty("ActivityId")
    public void setActivityId(String activityId) { this.activityId = activityId; }

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("ActivityType")
    public String getActivityType() {
        return activityType.DisplayName;
    }
    @JsonProperty("ActivityType")
    public void setActivityType(String activityType) {
        this.activityType.DisplayName = activityType;
        updateOptions();
    }
    @JsonIgnore
    public void setActivityType(ActivityType activityType) {
        this.activityType = activityType;
        this.elevation = null;
        this.distance= null;
        this.steps = null;
        updateOptions();
    }

    /**
     * Always serialized as "false"; the matching setter discards the incoming value.
     */
    @JsonProperty("CreateFavorite")
    public String getCreateFavorite() { return "false"; }
    @JsonProperty("CreateFavorite")
    public void setCreateFavorite(String createFavoriteFlag) { }

    @JsonProperty("PrivacyLevel")
    public String getPrivacyLevel() { return privacyLevel; }
    @JsonProperty("PrivacyLevel")
    public void setPrivacyLevel(String privacyLevel) {
        switch (privacyLevel) {
            case "Public":
            case "100":
                this.privacyLevel = "Public";
                this.privacy = 100;
                break;

            case "0":
            case "Private":
                this.privacyLevel = "Private";
                this.privacy = 0;
                break;

            case "Friends":
            case "1":
            default:
                this.privacyLevel = "Friends";
                this.privacy = 1;
                break;
        }
    }

    @JsonProperty("When")
    public String getWhen() {
        String result;

        if (when == null) {
            Calendar when2 = Calendar.getInstance();
            when2.setTime(new Date());

            // Default to a zero duration
            if (durationHours == null)
                durationHours = "0";
            if (durationMinutes == null)
                durationMinutes = "0";
            when2.add(Calendar.MINUTE, -(Integer.parseInt(durationHours)*60+Integer.parseInt(durationMinutes)));
            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            result = serverFormat.format(when2.getTime());
        } else {
            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            result = serverFormat.format(when);
        }

        return result;
    }

    @JsonIgnore
    public void initDate() {
        when = new Date();
    }
    @JsonIgnore
    public String getHumanReadableWhen() {
        if (when==null || when.equals("null"))
            when = new Date();
        SimpleDateFormat displayFormat = new SimpleDateFormat("MMM d h:mm");
        Calendar food = Calendar.getInstance();
        food.setTime(when);
        return displayFormat.format(when)+((food.get(Calendar.AM_PM) == Calendar.PM) ? "pm":"am");
    }

    @JsonProperty("When")
    public void setWhen(String when) {
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        try {
            this.when = serverFormat.parse(when);
        } catch (ParseException e) {
            Log.e("VelteVo", String.format("Unable to parse date string '%s' in AddActivity model", when));
        }
    }
    @JsonProperty("PostDateLocal")
    public void setPostDateLocal(String when) {
        setWhen(when);
    }

    @JsonProperty("PictureUrl")
    public String getPictureURL() { return pictureURL; }
    @JsonProperty("PictureUrl")
    public void setPictureURL(String pictureURL) { this.pictureURL = pictureURL; }

    @JsonProperty("SourceNetworkId")
    public String getSourceNetworkId() { return sourceNetworkId; }
    @JsonProperty("SourceNetworkId")
    public void setSourceNetworkId(String sourceNetworkId) { this.sourceNetworkId = sourceNetworkId; }

    @JsonProperty("DateUpdated")
    public String getDateUpdated() { return DateUpdated; }
    @JsonProperty("DateUpdated")
    public void setDateUpdated(String DateUpdated) { this.DateUpdated= DateUpdated; }


    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("Partners")
    public String[] getPartners() {
        return partners;
    }
    @JsonProperty("Partners")
    public void setPartners(String[] partners) {
        this.partners = partners;
    }
    @JsonProperty("ActivityPartners")
    public void setActivityPartners(SimpleFriend [] partners) {
        this.friends = Arrays.asList(partners);
        if (partners.length > 0) {
            this.partners = new String[partners.length];
            for (int i=0; i<partners.length; i++) {
                this.partners[i] = partners[i].getObjectId();
            }
        } else {
            this.partners = new String[0];
        }
    }
    public List<SimpleFriend> getActivityPartners() { return this.friends; }
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("Comment")
    public String getComment() {
        return comment;
    }
    @JsonProperty("Comment")
    public void setComment(String comment) {
        this.comment = comment;
    }
    @JsonProperty("Notes")
    public void setNote(String comment) {
        this.comment = comment;
    }
    @JsonProperty("Location")
    public void setLocation(Location location) { this.location = location; }
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("LocationId")
    public String getLocationId() { return location != null ? location.getLocationId() : null; }
    @JsonProperty("LocationId")
    public void setLocationId(String locationId) { if (location == null) location = new Location(); location.setLocationId(locationId); }
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @JsonProperty("ParentActivityId")
    public String getParentActivityId() {
        return parentActivityId;
    }
    @JsonProperty("ParentActivityId")
    public void setParentActivityId(String parentActivityId) {
        this.parentActivityId = parentActivityId;
    }

    @JsonIgnore
    public void setDuration(int mHours, int mMinutes) {
        durationHours = String.format("%d", mHours);
        durationMinutes = String.format("%d", mMinutes);
    }

    public boolean ValidDuration(){
        // Valid when duration input is not shown, or when hours or minutes is nonzero; unset parts
        // count as 0. Example: showDuration true with 0 h 0 m gives false.
        int min = 0, hours = 0;
        if (durationMinutes != null)
            min = Integer.parseInt(durationMinutes);
        if (durationHours != null)
            hours = Integer.parseInt(durationHours);
        return !showDuration || min != 0 || hours != 0;
    }

    public String getDurationHours() {
        return durationHours;
    }

    public String getDurationMinutes() {
        return durationMinutes;
    }

    @JsonProperty("Duration")
    public void setDuration(String duration) {
        float mHours = Float.parseFloat(duration) / 1000 / 60 / 60;
        float mWholeHours = (float) Math.floor(mHours);
        float mMinutes = Math.round((mHours - mWholeHours) * 60);
        // Rounding can reach 60 minutes, e.g. 7199000 ms is about 1.9997 hours and rounds to 60
        // minutes, so carry into the hour to give 2 h 0 m.
        if (mMinutes >= 60) {
            mWholeHours += 1;
            mMinutes = 0;
        }
        durationHours = String.format("%d", (int) mWholeHours);
        durationMinutes = String.format("%d", (int) mMinutes);
    }
    @JsonProperty("Duration")
    public String getDuration() {
        if (durationHours == null || durationMinutes == null)
            return null;
        return String.format("%sh %sm", durationHours, durationMinutes);
    }

    @JsonIgnore
    public void setDistance(float distance, String units) {
        // Keeps one decimal with a point separator, e.g. 3.14159 becomes "3.1".
        this.distance = String.format(Locale.US, "%1.1f", distance);
        this.distanceUnits = units;
    }
    @JsonProperty("Distance")
    public void setDistance(String distance) {
        this.distance = distance;
        this.distanceUnits= "m";
    }
    @JsonProperty("Distance")
    public String getDistance() {
        return this.distance;
    }
    @JsonProperty("DistanceUnits")
    public String getDistanceUnits() {
        return this.distanceUnits;
    }
    @JsonProperty("DistanceUnits")
    public void setDistanceUnits(String units) {
        this.distanceUnits = units;
    }

    @JsonProperty("Elevation")
    public void setElevation(int elevation, String units) {
        this.elevation = String.format("%d", elevation);
        this.elevationUnits = units;
    }
    public String getElevation() {
        return this.elevation;
    }
    public String getElevationUnits() {
        return this.elevationUnits;
    }

    @JsonProperty("Steps")
    public void setSteps(int steps) {
        this.steps = String.format("%d", steps);
    }
    public String getSteps() {
        return this.steps;
    }

    public Map<String, String> getDataPoints() {
        // Builds the measurement map. When steps is set, distance and climb are not added; each of
        // those needs both value and unit, joined by a space, e.g. "3.1 mi". With showAchieveCount
        // the duration string and achievedcount are added under lower-case keys.
        Map<String, String> dataPoints = new HashMap<>();

        if (showAchieveCount) {
            dataPoints.put("duration", getDuration());
            dataPoints.put("achievedcount", ""+achievedcount);
        }

        if (steps != null) {
            dataPoints.put("Steps", this.steps);
        } else {
            if (distance != null && distanceUnits != null) {
                dataPoints.put("Distance", String.format("%s %s", this.distance, this.distanceUnits));
            }
            if (elevation != null && elevationUnits != null) {
                dataPoints.put("Climb", String.format("%s %s", this.elevation, this.elevationUnits));
            }
        }

        return dataPoints;
    }

    @JsonProperty("DataPoints")
    public void setDataPoints(Map<String, String> dataPoints) {
        for (String key : dataPoints.keySet()) {
            String value = dataPoints.get(key);
            if (key.equalsIgnoreCase("Steps"))
                this.steps = value;
            else if (key.equalsIgnoreCase("Distance")) {
                float distance = org.veltevo.veltevo2.util.Units.metersToMiles(Float.parseFloat(value));
                this.distance = String.format(Locale.US, "%.2f", distance);
                this.distanceUnits = "mi";
            } else if (key.equalsIgnoreCase("Climb")) {
                float elevation = org.veltevo.veltevo2.util.Units.metersToFeet(Float.parseFloat(value));
                this.elevation = String.format("%d", (int) elevation);
                this.elevationUnits = "ft";
            }
        }
    }
}
