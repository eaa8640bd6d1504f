/*
 * Holds one person's activity totals for a period, as parsed by Jackson. Period, steps, points and
 * active days are ints. Distances, durations, dates and a generic value are strings. Each of the
 * nineteen private fields has a setter whose @JsonProperty name is the capitalised field name, and
 * unknown keys are ignored. No conversion or arithmetic happens here, so callers must parse the
 * string totals themselves.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PersonAggregation {
	private String personAggregationId;
	private String personId;
	/**
	 * Creation and update dates are kept as the raw strings sent in the JSON.
	 */
	private String dateCreated;
	private String dateUpdated;
	/**
	 * Period is a plain int with no mapping in this class, and the period date is a separate
	 * string.
	 */
	private int period;
	private String periodDate;
	private int steps;
	/**
	 * Distances are strings, so a missing key gives null rather than 0. Check for null before
	 * parsing.
	 */
	private String distanceRun;
	private String distanceWalked;
	private String distanceBiked;
	private String value;

	/**
	 * Durations follow the same rule. The total duration is read from its own key and is not
	 * summed from the other durations here.
	 */
	private String durationYoga;
	private String durationElliptical;
	private String durationBiked;
	private String durationWalked;
	private String durationRun;
	private String durationTotal;
	/**
	 * Points and active days are ints, so an absent key reads as 0 and cannot be told apart from a
	 * real zero.
	 */
	private int points;
	private int activeDays;
	/*------ Getters for all of the member fields ------*/
	public String getPersonAggregationId() { return personAggregationId; }
	public String getPersonId() { return personId; }
	public String getDateCreated() { return dateCreated; }
	public String getDateUpdated() { return dateUpdated; }
	public int getPeriod() { return period; }
	public String getPeriodDate() { return periodDate; }
	public int getSteps() { return steps; }
	public String getDistanceRun() { return distanceRun; }
	public String getDistanceWalked() { return distanceWalked; }
	public String getDistanceBiked() { return distanceBiked; }
	public int getPoints() { return points; }
	public int getActiveDays() { return activeDays; }
	public String getValue() { return value; }

	/* Duration getters */
	public String getDurationYoga() { return durationYoga; }

	@JsonProperty("DurationYoga")
	public void setDurationYoga(String durationYoga) { this.durationYoga = durationYoga; }

	public String getDurationElliptical() { return durationElliptical; }

	@JsonProperty("DurationElliptical")
	public void setDurationElliptical(String durationElliptical) { this.durationElliptical = durationElliptical; }


	public String getDurationBiked() { return durationBiked; }

	@JsonProperty("DurationBiked")
	public void setDurationBiked(String durationBiked) { this.durationBiked = durationBiked; }

	public String getDurationWalked() { return durationWalked; }

	@JsonProperty("DurationWalked")
	public void setDurationWalked(String durationWalked) { this.durationWalked = durationWalked; }
	public String getDurationRun() { return durationRun; }

	public String getDurationTotal() { return durationTotal; }

	@JsonProperty("DurationTotal")
	public void setDurationTotal(String durationTotal) { this.durationTotal = durationTotal; }

	/**
	 * This setter sits after the DurationTotal one. Jackson binds by annotation, so setter order
	 * has no effect.
	 */
	@JsonProperty("DurationRun")
	public void setDurationRun(String durationRun) { this.durationRun = durationRun; }


	/*------ Setters for all of the member fields ------*/

	@JsonProperty("PersonAggregationId")
	public void setPersonAggregationId(String personAggregationId) { this.personAggregationId = personAggregationId; }

	@JsonProperty("PersonId")
	public void setPersonId(String personId) { this.personId = personId; }

	@JsonProperty("DateCreated")
	public void setDateCreated(String dateCreated) { this.dateCreated = dateCreated; }
	
	@JsonProperty("DateUpdated")
	public void setDateUpdated(String dateUpdated) { this.dateUpdated = dateUpdated; }
	
	@JsonProperty("Period")
	public void setPeriod(int period) { this.period = period; }
	
	@JsonProperty("PeriodDate")
	public void setPeriodDate(String periodDate) { this.periodDate = periodDate; }
	
	@JsonProperty("Steps")
	public void setSteps(int steps) { this.steps = steps; }
	
	@JsonProperty("DistanceRun")
	public void setDistanceRun(String steps) { this.distanceRun = steps; }
	
	@JsonProperty("DistanceWalked")
	public void setDistanceWalked(String distance) { this.distanceWalked = distance; }
	
	@JsonProperty("DistanceBiked")
	public void setDistanceBiked(String distance) { this.distanceBiked = distance; }
	
	@JsonProperty("Points")
	public void setPoints(int value) { this.points = value; }
	
	@JsonProperty("ActiveDays")
	public void setActiveDays(int value) { this.activeDays = value; }

	/**
	 * Value is a free string with no fixed meaning inside this class.
	 */
	@JsonProperty("Value")
	public void setValue(String value) { this.value = value; }
	
}
