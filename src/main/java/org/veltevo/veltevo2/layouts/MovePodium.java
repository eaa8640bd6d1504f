/*
 * Shows five podium slots from an inflated layout, each pairing a rank text with a circular avatar
 * image. The two arrays map positions 0 to 4 onto those views by index.
 */
package org.veltevo.veltevo2.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.veltevo.veltevo2.R;

public class MovePodium extends LinearLayout {
	
	private final int[] text = new int[]{R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5};
	private final int[] imgs = new int[]{R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5};
	
	public MovePodium(Context context) {
		this(context, null);
	}
	
	public MovePodium(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.move_podium, this, true);
	}

	private void setRank(int pos, String rank){
		// Null ranks and positions outside 0 to 4 are ignored, so a partial update leaves the
		// slot's other view as it was.
		if(rank == null || !isValid(pos))
			return;
		TextView rankBank = (TextView) findViewById(text[pos]);
		rankBank.setText(rank);
	}
	
	private void setPodiumUrl(int pos, String url){
		if(url == null || !isValid(pos))
			return;
		CircleImage iv = (CircleImage) findViewById(imgs[pos]);
		iv.setImageUrl(url, R.drawable.unknown_avatar);
	}

	public void setPodium(int pos, String url, String rank) {
		setPodiumUrl(pos, url);
		setRank(pos, rank);
	}

	private boolean isValid(int pos) {
		return pos > -1 && pos < 5;
	}

	public void clearPodium() {
		// Resets only the images, to an empty URL with the transparent drawable; rank texts keep
		// their values.
		for(int element : imgs){
			CircleImage iv = (CircleImage) findViewById(element);
			iv.setImageUrl("", R.drawable.transparent);
		}
	}
}
