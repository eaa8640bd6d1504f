/*
 * Wraps one ActivityType for a list entry, exposing its display name, favorite flag and aliases
 * and handing back the wrapped type itself.
 */
package org.veltevo.veltevo2.models;

public class AddActivityTypeItemModel {
    private ActivityType activityType;

    public AddActivityTypeItemModel(ActivityType activityType) {
        this.activityType = activityType;
    }

    public String getName() {
        return this.activityType.DisplayName;
    }
    public boolean isFavorite() {
        return this.activityType.IsFavorite;
    }
    public String[] getAliases() { return this.activityType.Aliases; }
    public ActivityType getActivityType() { return this.activityType; }
}
