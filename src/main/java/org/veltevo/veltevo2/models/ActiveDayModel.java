/*
 * Plain data holder for one person's day, with active and very-active flags and a score, filled
 * from JSON.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActiveDayModel
 {
    public boolean IsActiveDay;

    public boolean IsVeryActiveDay;

	 public int Score;

	 public String PersonId;

	 public String DayLocal;
 }
