package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Fields the server adds beyond these are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActiveDayModel
 {
    public boolean IsActiveDay;

    public boolean IsVeryActiveDay;

	 public int Score;

	 @JsonProperty("PersonId")
	 public String perPersonIdsonId;

	 public String DayLocal;
 }
