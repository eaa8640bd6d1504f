/*
 * Status update about a network, adding its description; the no-arg form marks type 8.
 */
package org.veltevo.veltevo2.streamCache;

import org.veltevo.veltevo2.models.StreamItemModel;

public class Network extends StatusUpdate {
	public String networkDescription;

	public Network() {
		this.type = 8;
	}
	
	public Network(StreamItemModel model) {
		super(model);
		networkDescription = model.networkDescription;
	}
}
