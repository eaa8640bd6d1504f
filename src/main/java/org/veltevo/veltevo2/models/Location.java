/*
 * Holds a place's id and name. Jackson fills it from the JSON keys "LocationId" and "Name" through
 * the annotated setters and skips any other key. It also writes itself into an Android Parcel and
 * is rebuilt from one, so it can be passed between components.
 */
package org.veltevo.veltevo2.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A place from v2/locations. LocationActivity hands the chosen one back in its result intent, so
 * it is Parcelable; an activity sends only its LocationId.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Location implements Parcelable {
    private String locationId;
    private String name;

    public String getLocationId() {
        return locationId;
    }

    @JsonProperty("LocationId")
    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getName() {
        return name;
    }

    @JsonProperty("Name")
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Jackson builds a Location with this constructor, then calls the setters.
     */
    public Location() {

    }

    @JsonIgnore
    public Location(Parcel in) {
        // Reads in the same order writeToParcel writes; swapping either side would swap the id and
        // the name.
        locationId = in.readString();
        name = in.readString();
    }

    @JsonIgnore
    public int describeContents() {
        return 0;
    }

    @JsonIgnore
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(locationId);
        dest.writeString(name);
    }

    /**
     * Android looks up this static field to rebuild Locations, or arrays of them, from a Parcel.
     */
    @JsonIgnore
    public static final Creator CREATOR = new Creator() {
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
