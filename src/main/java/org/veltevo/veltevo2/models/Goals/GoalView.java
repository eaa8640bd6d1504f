/*
 * Abstract goal stream view with a white background; subclasses supply refresh, paging, invites,
 * activity logging and tab handling, and setParentData stores the event id and owning fragment and
 * then refreshes.
 */
package org.veltevo.veltevo2.models.Goals;

import android.content.Context;
import android.util.AttributeSet;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.fragments.GoalFragment;
import org.veltevo.veltevo2.layouts.stream.StreamView;
import org.veltevo.veltevo2.models.GoalPlan;

public abstract class GoalView extends StreamView {

	public boolean isCheerSquad = false;

	protected String eventId;

	protected GoalFragment parent;

	public GoalView(Context context) {
		this(context, null);
	}

	public GoalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(getResources().getColor(R.color.em_white));
	}

	@Override
	public abstract void refresh();
	public abstract void loadMoreStream();
	public abstract void showInvites(boolean show);
	public abstract void logActivity(GoalPlan.Step step);
	public abstract void onTabSelected(int index);

	public void setParentData(String eventId, GoalFragment parent) {
		this.eventId = eventId;
		this.parent = parent;

		// A null parent keeps the inherited streamViewParent, yet refresh still runs with parent
		// null.
		if( parent != null){
			this.streamViewParent = parent;
		}

		// Runs on every call, after both fields are set, so refresh can read the new eventId.
		this.refresh();
	}
}
