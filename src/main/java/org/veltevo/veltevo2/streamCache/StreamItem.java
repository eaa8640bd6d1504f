/*
 * Common fields of a stream entry: author, text, image size, like and comment counts with the
 * viewer's own flags, and network. The model constructor copies each one after the base has set
 * type, model and date.
 */
package org.veltevo.veltevo2.streamCache;

import org.veltevo.veltevo2.models.StreamItemModel;

public class StreamItem extends StreamItemBase {
	public String id;
	public String description;
	public String personId;
	public String personName;
	public String avatarUrl;
	public String imageUrl;
	public int imageHeight;
	public int imagePixelHeight;
	public int imagePixelWidth;
	public int likeCount;
	public int commentCount;
	public boolean likedByMe;
	public boolean commentedByMe;
    public String networkId;
	public String networkIconUrl;

	/**
	 * Leaves type 0 and every field at its default until a subclass or caller sets them.
	 */
	public StreamItem() {
	}
	
	public StreamItem(StreamItemModel model) {
		super(model);
		id = model.id;
		description = model.description;
		personId = model.personId;
		personName = model.personName;
		avatarUrl = model.avatarUrl;
		imageUrl = model.imageUrl;
		imageHeight = model.imageHeight;
		imagePixelHeight = model.imagePixelHeight;
		imagePixelWidth = model.imagePixelWidth;
		likeCount = model.likeCount;
		commentCount = model.commentCount;
		likedByMe = model.likedByMe;
		commentedByMe = model.commentedByMe;
		networkId = model.networkId;
		networkIconUrl = model.networkIconUrl;
	}
}
