/*
 * Holds one highlight's text copied from the model.
 */
package org.veltevo.veltevo2.streamCache;

import org.veltevo.veltevo2.models.StreamItemModel;

public class Highlight {
	public String text;
	
	public Highlight(StreamItemModel.Highlight model) {
		text = model.text;
	}
}
