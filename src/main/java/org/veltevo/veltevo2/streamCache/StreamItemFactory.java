/*
 * Maps a model's type code to the matching cache class and builds it; Summary uses it for its
 * child items.
 */
package org.veltevo.veltevo2.streamCache;

import android.util.Log;

import org.veltevo.veltevo2.models.StreamItemModel;

public class StreamItemFactory {
	public static StreamItemBase createStreamItem(StreamItemModel model) {
		// Stays null for a null model or an unmapped type, so callers get null back.
		StreamItemBase i = null;
		if (model != null) {
			if (model.type == 11) {
				i = new ActiveDay(model);
			} else if (model.type == 1 || model.type == 10 || model.type == 5) {
				i = new Activity(model);
			} else if (model.type == 7) {
				i = new Badge(model);
			} else if (model.type == 3 || model.type == 4) {
				i = new Checkin(model);
			} else if (model.type == 12) {
				i = new Friendship(model);
			} else if (model.type == 8) {
				i = new Network(model);
			} else if (model.type == 6) {
				i = new Reward(model);
			} else if (model.type == 25) {
				i = new Summary(model);
			} else if (model.type == 2 || model.type == 14) {
				i = new StatusUpdate(model);
			} else if (model.type == 26) {
				i = new Summary(model);
			} else if (model.type == 16) {
				i = new Follow(model);
			} else {
				Log.d("TEST", model.toString());
			}
		}
		return i;
	}
}
