/*
 * Groups child stream items built through the factory, with a total count and how many to show.
 */
package org.veltevo.veltevo2.streamCache;

import java.util.ArrayList;
import java.util.List;

import org.veltevo.veltevo2.models.StreamItemModel;

public class Summary extends StreamItemBase {
		public final List<StreamItemBase> streamItems = new ArrayList<StreamItemBase>();
		public final int summaryItemsType;
		public final int totalItems;
		public int itemsToDisplay;

		protected Summary(StreamItemModel model) {
			super(model);
			summaryItemsType = model.summaryItemsType;
			if (model.streamItems != null) {
				for (StreamItemModel m : model.streamItems) {
				    StreamItemBase item = StreamItemFactory.createStreamItem(m);
                    streamItems.add(item);
				}
			}
			totalItems = model.TotalItems;
			// A zero or negative value falls back to 3, then the count is capped at the number of
			// items built; e.g. 0 with two children gives 2.
			itemsToDisplay = model.itemsToDisplay > 0 ? model.itemsToDisplay : 3;
			if (itemsToDisplay > streamItems.size()) {
				itemsToDisplay = streamItems.size();
			}
		}
	}
