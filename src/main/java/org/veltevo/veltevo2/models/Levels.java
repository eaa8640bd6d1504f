/*
 * Holds level progress read from JSON: chart date strings, a day count, a running-totals array and
 * three Level snapshots mapped from the keys "CurrentLevel", "NextLevel" and "FutureLevel". Each
 * Level stores points earned and required, plus override counterparts. Two values are derived from
 * these: getAggregatePointsEarned adds the earned and override-earned counts, and
 * getPercentToNextLevel turns that sum into a percentage of pointsRequiredForNextLevel. Setters
 * carry the capitalised JSON names, and unknown keys are skipped.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Levels {
    /**
     * The chart dates are kept as raw strings; no date parsing happens here.
     */
    private String chartDateStart;
    private String chartDateFlag;
    private String chartDateEnd;
    private int numberOfDays;
    /**
     * Null if the "RunningTotals" key is absent; the getter hands out this same array.
     */
    private int[] runningTotals;
    private Level current;
    private Level next;
    private Level future;

    public Level getCurrent() {
        return this.current;
    }

    public Level getNext() {
        return this.next;
    }

    public Level getFuture() {
        return this.future;
    }

    public String getChartDateStart() {
        return this.chartDateStart;
    }

    public String getChartDateFlag() {
        return this.chartDateFlag;
    }

    public String getChartDateEnd() {
        return this.chartDateEnd;
    }

    public int getNumberOfDays() {
        return this.numberOfDays;
    }

    public int[] getRunningTotals() {
        return this.runningTotals;
    }

    @JsonProperty("ChartDateStart")
    public void setChartDateStart(String chartDateStart) {
        this.chartDateStart=chartDateStart;
    }

    @JsonProperty("ChartDateFlag")
    public void setChartDateFlag(String chartDateFlag) {
        this.chartDateFlag=chartDateFlag;
    }

    @JsonProperty("ChartDateEnd")
    public void setChartDateEnd(String chartDateEnd) {
        this.chartDateEnd=chartDateEnd;
    }

    @JsonProperty("NumberOfDays")
    public void setNumberOfDays(int numberOfDays) {
        this.numberOfDays=numberOfDays;
    }

    @JsonProperty("RunningTotals")
    public void setRunningTotals(int[] runningTotals) {
        this.runningTotals=runningTotals;
    }

    /**
     * Here the JSON names differ from the field names: "CurrentLevel" fills current, and the next
     * two setters map "NextLevel" and "FutureLevel" the same way.
     */
    @JsonProperty("CurrentLevel")
    public void setCurrent(Level current) {
        this.current=current;
    }

    @JsonProperty("NextLevel")
    public void setNext(Level next) {
        this.next=next;
    }

    @JsonProperty("FutureLevel")
    public void setFuture(Level future) {
        this.future=future;
    }

    /**
     * One level snapshot; every count is an int that defaults to 0 when its key is missing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Level {
        private int achievedDaysAgo;
        private int achievedInDays;
        private int level;
        private int pointsRequiredForNextLevel;
        private int pointsEarnedTowardNextLevel;
        private int overridePointsEarnedTowardNextLevel;
        private int overridePointsRequiredForNextLevel;
        private int overridePointsPossible;

        public int getLevel() {
            return this.level;
        }

        public int getPointsRequiredForNextLevel() {
            return this.pointsRequiredForNextLevel;
        }

        public int getPointsEarnedTowardNextLevel() {
            return this.pointsEarnedTowardNextLevel;
        }

        public int getOverridePointsEarnedTowardNextLevel() {
            return this.overridePointsEarnedTowardNextLevel;
        }

        /**
         * Sums the normal and override earned points; for example, 30 earned plus 10 override
         * gives 40. overridePointsRequiredForNextLevel plays no part in this sum.
         */
        public int getAggregatePointsEarned()
        {
            return getOverridePointsEarnedTowardNextLevel()+getPointsEarnedTowardNextLevel();
        }

        /**
         * Returns 0.0 when the aggregate is 0, without dividing. Otherwise it divides by
         * pointsRequiredForNextLevel cast to double, because integer division would turn 40/160
         * into 0; 40 of 160 gives 100.0 * 0.25 = 25.0. Nothing caps the result, so 200 of 160
         * gives 125.0.
         */
        public double getPercentToNextLevel()
        {
            return getAggregatePointsEarned()==0?0.0:(100.0 * (getAggregatePointsEarned()/(double)getPointsRequiredForNextLevel()));
        }


        public int getOverridePointsRequiredForNextLevel() {
            return this.overridePointsRequiredForNextLevel;
        }

        /**
         * This value is read and exposed only; neither derived method uses it.
         */
        public int getOverridePointsPossible() {
            return this.overridePointsPossible;
        }

        public int getAchievedDaysAgo() {
            return this.achievedDaysAgo;
        }

        public int getAchievedInDays() {
            return this.achievedInDays;
        }

        @JsonProperty("AchievedDaysAgo")
        public void setAchievedDaysAgo(int achievedDaysAgo) {
            this.achievedDaysAgo=achievedDaysAgo;
        }

        @JsonProperty("AchievedInDays")
        public void setAchievedInDays(int achievedInDays) {
            this.achievedInDays=achievedInDays;
        }

        @JsonProperty("Level")
        public void setLevel(int level) {
            this.level=level;
        }

        @JsonProperty("PointsRequiredForNextLevel")
        public void setPointsRequiredForNextLevel(int pointsRequiredForNextLevel) {
            this.pointsRequiredForNextLevel=pointsRequiredForNextLevel;
        }

        @JsonProperty("PointsEarnedTowardNextLevel")
        public void setPointsEarnedTowardNextLevel(int pointsEarnedTowardNextLevel) {
            this.pointsEarnedTowardNextLevel=pointsEarnedTowardNextLevel;
        }

        @JsonProperty("OverridePointsEarnedTowardNextLevel")
        public void setOverridePointsEarnedTowardNextLevel(int overridePointsEarnedTowardNextLevel) {
            this.overridePointsEarnedTowardNextLevel=overridePointsEarnedTowardNextLevel;
        }

        @JsonProperty("OverridePointsRequiredForNextLevel")
        public void setOverridePointsRequiredForNextLevel(int overridePointsRequiredForNextLevel) {
            this.overridePointsRequiredForNextLevel=overridePointsRequiredForNextLevel;
        }

        @JsonProperty("OverridePointsPossible")
        public void setOverridePointsPossible(int overridePointsPossible) {
            this.overridePointsPossible=overridePointsPossible;
        }
    }
}
