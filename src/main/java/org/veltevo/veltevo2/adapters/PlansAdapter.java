package org.veltevo.veltevo2.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.layouts.GoalImage;
import org.veltevo.veltevo2.models.PlanModels;
import org.veltevo.veltevo2.util.DrawingUtils;
import org.veltevo.veltevo2.util.NavigationHelper;
import org.veltevo.veltevo2.util.StringUtil;

public class PlansAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	private final View emptyView;
	private final PlansAdapterListener listener;
	private final ArrayList<PlanModels.Descriptor> cheerGoals;
	private final ArrayList<PlanModels.Descriptor> descriptors;

	public PlansAdapter(Context context, ArrayList<PlanModels.Descriptor> plans, boolean containsCheerGoals, PlansAdapterListener listener, View emptyView) {
		this.listener = listener;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.emptyView = emptyView;
		this.cheerGoals = new ArrayList<PlanModels.Descriptor>();
		this.descriptors = new ArrayList<PlanModels.Descriptor>();
		addPlans(plans, containsCheerGoals);
	}

	/**
	 * Appends to both lists without calling notifyDataSetChanged, so callers adding plans after
	 * construction must refresh the adapter themselves. With containsCheerGoals set, each plan the
	 * user is not participating in is marked IsCheersquad and goes to the cheering section;
	 * otherwise every plan goes to the first section.
	 */
	public void addPlans(ArrayList<PlanModels.Descriptor> plans, boolean containsCheerGoals) {
		for(PlanModels.Descriptor d : plans) {
			if(containsCheerGoals && !d.IsParticipating) {
				d.IsCheersquad = true;
				cheerGoals.add(d);
			} else {
				descriptors.add(d);
			}
		}
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

        View v;
        if(descriptors.isEmpty() && cheerGoals.isEmpty()) {
	        v = emptyView;
        } else {
            final PlanModels.Descriptor d;
            // Positions map as follows: 0 to descriptors.size()-1 are own plans,
            // descriptors.size() is the header, and higher positions are cheer goals shifted by
            // the one header slot. With 2 own plans and 3 cheer goals, position 2 is the header
            // and position 4 reads cheerGoals.get(4 - 3), the second cheer goal.
            if (i < descriptors.size()) {
                d = descriptors.get(i);
                v = inflater.inflate(R.layout.plan_layout, null);
            // VIEW FOR HEADER
            } else if (i == descriptors.size()) {
                v = inflater.inflate(R.layout.stream_date_header, null);
                TextView dateText = (TextView) v.findViewById(R.id.date);
                dateText.setText("Plans I'm Cheering");
                // The header returns early, so it gets no click handler, participants or image.
                return v;
            // CHEERGOALS STUFF
            } else {
                d = cheerGoals.get(i-(descriptors.size()+1));

                v = inflater.inflate(R.layout.adapter_goal_cheering_item, null);

            }
            LinearLayout innerParent = (LinearLayout)v.findViewById(R.id.goal_people);
            View lblParticipants = v.findViewById(R.id.lblParticipants);
            // Only some layouts contain this label, hence the null check; it is hidden when there
            // are no participants.
            if(lblParticipants!=null) {
                lblParticipants.setVisibility(d.Participants != null && d.Participants.length > 0 ? View.VISIBLE : View.GONE);
            }
            addParticipants(innerParent, d, 5);

            final PlanModels.Descriptor descriptor = d;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemSelected(descriptor);

                    // Branch order matters. A Movetastic plan first joins its challenge event and
                    // navigates only inside the success callback. Madlib plans open the
                    // add-activity screen, participating or cheering plans open their challenge
                    // screen directly, and any other plan opens its goal screen.
                    if (descriptor.IsMovetastic) {
                        VelteVoAPI.sharedAPI().joinChallenge(context, descriptor.ChallengeEventId, new EMAPIResponseHandler() {

                            @Override
                            public void onSuccess(String response) {
                                super.onSuccess(response);
                                Intent intent;
                                // GoalType 3 plans open the challenge plan screen, and other types
                                // open the event screen for their ChallengeEventId; the branch
                                // below makes the same choice without joining.
                                if (descriptor.GoalType == 3) {
                                    intent = Router.getIntentForRoute("/challengeplan");
                                } else {
                                    intent = Router.getIntentForRoute("/challengeevents/" + descriptor.ChallengeEventId);
                                }
                                // An activity started from a context that is not an Activity
                                // requires a new task, and the adapter's context is not guaranteed
                                // to be an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("eventId", descriptor.ChallengeEventId);
                                intent.putExtra("invite", false);
                                intent.putExtra("goalId", descriptor.GoalId);
                                intent.putExtra("is_cheersquad", descriptor.IsCheersquad);

                                context.startActivity(intent);
                            }

                            @Override
                            public void onFailure(Throwable e, String response) {
                                super.onFailure(e, response);
                            }
                        });
                    } else if (descriptor.IsMadlib) {
                        Intent intent = Router.getIntentForRoute("/activities/add");
                        intent.putExtra("goal_madlib", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else if (descriptor.IsParticipating || descriptor.IsCheersquad) {
                        Intent intent;
                        if (descriptor.GoalType == 3) {
                            intent = Router.getIntentForRoute("/challengeplan");
                        } else {
                            intent = Router.getIntentForRoute("/challengeevents/" + descriptor.ChallengeEventId);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("eventId", descriptor.ChallengeEventId);
                        intent.putExtra("invite", false);
                        intent.putExtra("goalId", descriptor.GoalId);
                        intent.putExtra("is_cheersquad", descriptor.IsCheersquad);

                        context.startActivity(intent);
                    } else {
                        Intent intent = Router.getIntentForRoute("/challengegoals");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("goalId", descriptor.GoalId);
                        intent.putExtra("eventId", descriptor.ChallengeEventId);
                        context.startActivity(intent);
                    }
                }
            });

            ImageView bg = (ImageView) v.findViewById(R.id.imgBG);
            if (bg != null) {
                // Picasso treats a null path as no request and shows the placeholder, whereas it
                // rejects an empty string, so empty links are mapped to null.
                Picasso.with(context)
                        .load(TextUtils.isEmpty(d.PictureLink) ? null : d.PictureLink)
                        .placeholder(R.drawable.white_pixel)
                        .into(bg);
            }

            TextView title = (TextView) v.findViewById(R.id.lblTitle);
            if (title != null) title.setText(d.Title);

            formatInfos(d, (TextView) v.findViewById(R.id.lblInfo));
        }
        return v;
	}

	private void formatInfos(PlanModels.Descriptor d, TextView v) {
		if (v != null) {
			// No infos clears the text and a single info is shown plainly. Several infos are
			// joined with bullets after the first is coloured orange, and the result is parsed as
			// HTML, so ["5 days", "3 people"] shows an orange "5 days", a bullet, then "3 people".
			if (d.Infos == null || d.Infos.length == 0) v.setText("");
			else if (d.Infos.length == 1) v.setText(d.Infos[0]);
			else {
				//set the first value in the box to orange to contrast with the rest
				d.Infos[0] = "<font color=\"#FD802D\">" + d.Infos[0] + "</font>";
				String txt = StringUtil.join(d.Infos, " &bull; ");
				v.setText(Html.fromHtml(txt));
			}
		}
	}

    @Override
    public int getCount() {
        // Returns one placeholder row when both sections are empty and an empty view exists, and
        // zero when it does not. Otherwise the count is own plans plus cheer goals plus one header
        // row if any cheer goals exist; with 2 and 3 that is 2 + 3 + 1 = 6.
        return (descriptors.isEmpty() && cheerGoals.isEmpty() && emptyView != null ?
                1 : descriptors.size() + (cheerGoals.isEmpty()?0:(cheerGoals.size()+1)));
    }

    @Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Shows up to max participant avatars, 30dp square with 1dp side margins, each opening that
	 * person's profile. One extra circle reading "+N" covers the rest, so 8 participants with max
	 * 5 give five avatars and "+3".
	 */
	private void addParticipants(LinearLayout parent, PlanModels.Descriptor d, int max) {
		if (parent == null || d.Participants == null) return;

		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				DrawingUtils.dpToPx(context, 30), DrawingUtils.dpToPx(context, 30));
		layout.setMargins(DrawingUtils.dpToPx(context, 1), 0, DrawingUtils.dpToPx(context, 1), 0);

		for (int i = 0; i < d.Participants.length && i < max; i++) {
			CircleImage gm = new CircleImage(context);
			gm.setImageUrl(d.Participants[i].AvatarLink, R.drawable.unknown_avatar);
			NavigationHelper.viewUserProfile(gm, d.Participants[i].PersonId);
			gm.setLayoutParams(layout);
			parent.addView(gm);
		}

		int amount = d.Participants.length - max;
		if (amount > 0) {
			GoalImage gm = new GoalImage(context);
			gm.circle.setCoverImage(false);
			gm.circle.circle.setTag("no");
			gm.progress.setVisibility(View.GONE);
			gm.circle.text.setTextColor(context.getResources().getColor(R.color.em_yeti_blue));
			gm.circle.circle.setImageUrl("", R.drawable.transparent);
			gm.circle.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			gm.circle.setText("+" + amount);
			gm.setLayoutParams(layout);
			parent.addView(gm);
		}
	}

    /**
     * A concrete class with a no-op callback, so callers override only what they need.
     */
    public static class PlansAdapterListener {
        public void onItemSelected(PlanModels.Descriptor descriptor) { }
    }
}
