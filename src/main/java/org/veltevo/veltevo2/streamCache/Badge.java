/*
 * Status update for an earned badge, carrying its description, tagline, colour as a hex string and
 * count from the model; the no-arg form marks type 7.
 */
package org.veltevo.veltevo2.streamCache;

import org.veltevo.veltevo2.models.StreamItemModel;

public class Badge extends StatusUpdate {
	public String badgeDescription;
	public String badgeTagline;
	public String badgeColorHex;
	public int badgeCount;

	public Badge() {
		this.type = 7;
	} 
	
	public Badge(StreamItemModel model) {
		super(model);
		badgeDescription = model.badgeDescription;
		badgeTagline = model.badgeTagline;
		badgeColorHex = model.badgeColorHex;
		badgeCount = model.badgeCount;
	}
}
