/*
 * Status update for an active-day entry, adding the active-day kind copied from the model.
 */
package org.veltevo.veltevo2.streamCache;

import org.veltevo.veltevo2.models.StreamItemModel;

public class ActiveDay extends StatusUpdate {
	public int activeDayType;
	
	public ActiveDay() {
		this.type = 11;
	}
	
	public ActiveDay(StreamItemModel model) {
		super(model);
		activeDayType = model.activeDayType;
	}
}
