/*
 * Status update for a reward, copying its partner, name, sponsor, point value and tracking link id
 * from the model; the no-arg form marks type 6.
 */
package org.veltevo.veltevo2.streamCache;

import org.veltevo.veltevo2.models.StreamItemModel;

public class Reward extends StatusUpdate {
	public String rewardPartner;
	public String rewardName;
	public String rewardSponsor;
	public int rewardPoints;
	public String trackLinkId;

	public Reward() {
		this.type = 6;
	}
	
	public Reward(StreamItemModel model) {
		super(model);
		rewardPartner = model.rewardPartner;
		rewardName = model.rewardName;
		rewardSponsor = model.rewardSponsor;
		rewardPoints = model.rewardPoints;
		trackLinkId = model.trackLinkId;
	}

}
