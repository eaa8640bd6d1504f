/*
 * Holds one reward slot from JSON: its name and logo, points earned against points required,
 * progress display values, and lock and choice flags. Every field is private, filled only through
 * a setter whose JsonProperty names the key, and read through a getter, so the key names, not the
 * field names, decide what binds. Unknown keys are ignored.
 */
package org.veltevo.veltevo2.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RewardSlots {
    private int rewardSlotId;
    private String name;
    private String absoluteLogo;
    private String byLineName;
    /**
     * Left at 0 when its key is absent, as are the other numbers; strings stay null and flags
     * false.
     */
    private int pointsRequired;
    private int pointsEarned;
    private String progressHint;
    /**
     * Filled from the PointsProgressPercentage key, not from a key named after the field.
     */
    private float progressPercent;
    private String progressColor;
    private boolean containedChosenReward;
    private boolean isChosen;
    private boolean isLocked;
    private boolean isOverflow;
    private long inventoryItem;
    private int linkId;

    @JsonProperty("RewardSlotId")
    public void setRewardSlotId(int rewardSlotId) {
        this.rewardSlotId = rewardSlotId;
    }

    @JsonProperty("Name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("AbsoluteLogo")
    public void setAbsoluteLogo(String absoluteLogo) {
        this.absoluteLogo = absoluteLogo;
    }

    /**
     * Jackson matches keys case-sensitively by default, so the lowercase l in Byline must match
     * the incoming key exactly, even though the field and getter spell it ByLine.
     */
    @JsonProperty("BylineName")
    public void setByLineName(String byLineName) {
        this.byLineName = byLineName;
    }

    @JsonProperty("PointsRequired")
    public void setPointsRequired(int pointsRequired) {
        this.pointsRequired = pointsRequired;
    }

    @JsonProperty("PointsEarned")
    public void setPointsEarned(int pointsEarned) {
        this.pointsEarned = pointsEarned;
    }

    @JsonProperty("ProgressHint")
    public void setProgressHint(String progressHint) {
        this.progressHint = progressHint;
    }

    @JsonProperty("PointsProgressPercentage")
    public void setProgressPercent(float progressPercent) {
        this.progressPercent = progressPercent;
    }

    @JsonProperty("ProgressColor")
    public void setProgressColor(String progressColor) {
        this.progressColor = progressColor;
    }

    /**
     * The Has prefix of the key is dropped in the field and in isContainedChosenReward.
     */
    @JsonProperty("HasContainedChosenReward")
    public void setContainedChosenReward(boolean containedChosenReward) {
        this.containedChosenReward = containedChosenReward;
    }

    /**
     * Bound to IsChosen; setLocked and setOverflow below follow the same pattern of an is-prefixed
     * field behind a setter without the prefix.
     */
    @JsonProperty("IsChosen")
    public void setChosen(boolean chosen) {
        isChosen = chosen;
    }

    @JsonProperty("IsLocked")
    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    @JsonProperty("IsOverflow")
    public void setOverflow(boolean overflow) {
        isOverflow = overflow;
    }

    /**
     * The RewardInventoryItemId key is read as a long into inventoryItem.
     */
    @JsonProperty("RewardInventoryItemId")
    public void setInventoryItem(long inventoryItem) {
        this.inventoryItem = inventoryItem;
    }

    /**
     * TrackLinkId is read as an int here.
     */
    @JsonProperty("TrackLinkId")
    public void setLinkId(int linkId) {
        this.linkId = linkId;
    }

    public String getName() {
        return name;
    }

    public String getAbsoluteLogo() {
        return absoluteLogo;
    }

    public String getByLineName() {
        return byLineName;
    }

    public int getPointsRequired() {
        return pointsRequired;
    }

    public int getPointsEarned() {
        return pointsEarned;
    }

    public String getProgressHint() {
        return progressHint;
    }

    public float getProgressPercent() {
        return progressPercent;
    }

    public String getProgressColor() {
        return progressColor;
    }

    public boolean isContainedChosenReward() {
        return containedChosenReward;
    }

    public boolean isChosen() {
        return isChosen;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public boolean isOverflow() {
        return isOverflow;
    }

    public long getInventoryItem() {
        return inventoryItem;
    }

    public int getLinkId() {
        return linkId;
    }

    /**
     * The only reader of rewardSlotId, whose setter is bound to RewardSlotId.
     */
    public int getRewardSlotId() {
        return rewardSlotId;
    }
}
