/*
 * Horizontally scrolling row of numbered week items, which setCount builds as items 1 to cMax
 * inside one LinearLayout. Clicking an item highlights it and reports its 1-based week to the
 * MoveWeekPicker, but only for weeks within the limit set by setMax. max starts at 0, so clicks
 * have no effect until setMax is called.
 */
package org.veltevo.veltevo2.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.veltevo.veltevo2.R;

public class MoveWeek extends HorizontalScrollView {

	private LinearLayout ll;
	private int max;
	private MoveWeekPicker picker;
	
	public MoveWeek(Context context) {
		this(context, null);
	}
	
	public MoveWeek(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	private void init() {
		ll = new LinearLayout(getContext());
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(ll);
	}
	
	public void setCount(int cMax){
		ll.removeAllViews();
		for(int i = 0; i < cMax; i++){
			final int val = i + 1;
			View tParent = LayoutInflater.from(getContext()).inflate(R.layout.adapter_week_item, ll, false);
			tParent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// val is 1-based, so week 3 has index 2 and responds only when max is at least
					// 3.
					if(val - 1 >= max)
						return;
					updateLooks(val - 1);
					if(picker != null)
						picker.onWeek(val);
				}
			});
			TextView tView = (TextView) tParent.findViewById(R.id.text);
			tView.setText(val + "");
			ll.addView(tParent);
		}
		// Highlights the first item without telling the picker.
		updateLooks(0);
	}

	public void setMax(int count) {
		max = count;
	}

	private void updateLooks(int pos) {
		for(int i = 0; i < ll.getChildCount(); i++){
			// Expects each inflated item to be a LinearLayout whose first child is the TextView.
			TextView child = (TextView) ((LinearLayout) ll.getChildAt(i)).getChildAt(0);
			child.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			// The selected item gets the week_item background and white text; earlier weeks turn
			// black and later ones grey.
			if(i == pos){
				child.setBackgroundResource(R.drawable.week_item);
				child.setTextColor(getResources().getColor(R.color.em_white));
			}
			else if(i < pos)
				child.setTextColor(getResources().getColor(R.color.em_black));
			else if(i > pos)
				child.setTextColor(getResources().getColor(R.color.em_md_grey));
		}
	}

	public void select(int pos) {
		// Takes a 0-based position and runs the same click handler, so the max check and the
		// picker call still apply.
		ll.getChildAt(pos).callOnClick();
	}

	public void setMoveWeekPicker(MoveWeekPicker mwp) {
		picker = mwp;
	}

	public interface MoveWeekPicker{
		public void onWeek(int week);
	}
}
