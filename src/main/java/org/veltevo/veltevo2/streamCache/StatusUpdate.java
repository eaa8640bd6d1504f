/*
 * Stream item with a deep link and points; base for the badge, network, reward, friendship and
 * active-day updates.
 */
package org.veltevo.veltevo2.streamCache;

import org.veltevo.veltevo2.models.StreamItemModel;

public class StatusUpdate extends StreamItem {
		public String deepLink;
		public int points;

		public StatusUpdate() {
			this.type = 2;
		}

		public StatusUpdate(StreamItemModel model) {
			super(model);
			deepLink = model.deepLink;
			points = model.points;
		}
	}
