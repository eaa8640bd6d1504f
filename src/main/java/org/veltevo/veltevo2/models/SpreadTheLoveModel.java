/*
 * Holds one day's record from JSON: an active-day flag, a date string, recipients and a
 * remaining-grants count. The date is turned into a Calendar on demand through CalendarUtil.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;

import org.veltevo.veltevo2.util.CalendarUtil;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpreadTheLoveModel {
    private boolean isActiveDay;
    private String date;
    private String[] recipients;
    private int remainingGrants;
    /**
     * Has no JsonProperty key; callers set it through setVeryActiveDay.
     */
    private boolean isVeryActiveDay;

    @JsonProperty("IsActiveDay")
    public void setActiveDay(boolean activeDay) {
        isActiveDay = activeDay;
    }

    @JsonProperty("Date")
    public void setDate(String date) {
        this.date = date;
    }

    @JsonProperty("Recipients")
    public void setRecipients(String[] recipients) {
        this.recipients = recipients;
    }

    @JsonProperty("RemainingGrants")
    public void setRemainingGrants(int remainingGrants) {
        this.remainingGrants = remainingGrants;
    }

    public boolean isVeryActiveDay() {
        return isVeryActiveDay;
    }

    public void setVeryActiveDay(boolean veryActiveDay) {
        isVeryActiveDay = veryActiveDay;
    }

    public boolean isActiveDay() {
        return isActiveDay;
    }

    public String getDate() {
        return date;
    }

    /**
     * Parses the stored date string through CalendarUtil on every call, so the result follows the
     * current date field.
     */
    public Calendar getCalendarDate() {
        return CalendarUtil.getActiveDaysCalendar(date);
    }

    /**
     * Yields Calendar's day constant, 1 for Sunday through 7 for Saturday, from a freshly parsed
     * date.
     */
    public int getDayOfWeek() {
        return getCalendarDate().get(Calendar.DAY_OF_WEEK);
    }

    public String[] getRecipients() {
        return recipients;
    }

    public int getRemainingGrants() {
        return remainingGrants;
    }
}
