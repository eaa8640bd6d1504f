/*
 * Summary adding a person's active-day kind, display count and points.
 */
package org.veltevo.veltevo2.streamCache;

import org.veltevo.veltevo2.models.StreamItemModel;

public class PersonSummary extends Summary {
	public int activeDayType;
	/**
	 * Hides Summary.itemsToDisplay: this keeps the raw model value, without that field's default
	 * or cap.
	 */
	public int itemsToDisplay;
	public int totalPoints;

	protected PersonSummary(StreamItemModel model) {
		super(model);
		activeDayType = model.activeDayType;
		itemsToDisplay = model.itemsToDisplay;
		totalPoints = model.totalPoints;
	}
}
