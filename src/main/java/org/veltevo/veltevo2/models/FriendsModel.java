package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Comparator;

/**
 * Holds one friend entry bound by JSON field name, plus a local isFacebook flag and a comparator
 * that sorts entries by Name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendsModel {
    public String Name;
    public int PersonId;
    public int Points;
    public int PointsMonthToDate;
    public String PidString;
    public int Status;
    public String PictureUri;
    public String Gender;
    /**
     * Excluded from JSON in both directions, and starts as false.
     */
    @JsonIgnore
    public boolean isFacebook = false;

    public static class FriendsComparator implements Comparator<FriendsModel> {
        @Override
        public int compare(FriendsModel left, FriendsModel right) {
            // Uses case-sensitive String.compareTo. A null Name on either side throws
            // NullPointerException.
            return left.Name.compareTo(right.Name);
        }
    }
}
