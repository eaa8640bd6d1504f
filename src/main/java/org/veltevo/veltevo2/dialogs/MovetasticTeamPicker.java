/*
 * Shows a modal list of preset challenge teams and lets the user join one. populateInnerView hides
 * the dialog's back image and turns the prev control into a Cancel button. It inflates the picker
 * layout and, when a model is present, fills the prompt and backs the ListView with an adapter
 * that reads straight from the model's Teams array. Each row shows the team's name, avatar,
 * open-spot text and up to three member avatars. Its Join button sends a join request for that
 * team name; success closes the dialog and failure re-enables the button.
 */
package org.veltevo.veltevo2.dialogs;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.layouts.GoalImage;
import org.veltevo.veltevo2.models.MovetasticTeamPickerModel;

public class MovetasticTeamPicker extends ModalDialog {

    private final Activity context;
    private final MovetasticTeamPickerModel mtpm;

    public MovetasticTeamPicker(Activity context, MovetasticTeamPickerModel mtpm) {
        super(context);
        this.context = context;
        this.mtpm = mtpm;
    }

    @Override
    public View populateInnerView(LayoutInflater inflater) {
        back_img.setVisibility(View.GONE);
        // Cancel takes the place of the hidden back image; it only dismisses the dialog and sends
        // nothing.
        prev.setText(context.getString(R.string.cancel));
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        View r = inflater.inflate(R.layout.dialog_move_picker, null);

        TextView prompt = (TextView) r.findViewById(R.id.prompt);
        ListView list = (ListView) r.findViewById(R.id.list);

        //populate list
        if (mtpm != null) {

            prompt.setText(mtpm.ViewModels.presetteampicker.Title);
            list.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return mtpm.ViewModels.presetteampicker.Teams.length;
                }

                @Override
                public Object getItem(int i) {
                    return mtpm.ViewModels.presetteampicker.Teams[i];
                }

                @Override
                public long getItemId(int i) {
                    // Ids are plain positions; rows have no identity beyond their index in Teams.
                    return i;
                }

                @Override
                public View getView(int i, View view, ViewGroup viewGroup) {
                    // Rows are recycled, so every step below must overwrite whatever the team
                    // previously shown in this view left behind.
                    if (view == null) {
                        view = LayoutInflater.from(context).inflate(R.layout.adapter_team_item, viewGroup, false);
                    }
                    final MovetasticTeamPickerModel.Team team = (MovetasticTeamPickerModel.Team) getItem(i);
                    if (team != null) {
                        TextView name = (TextView) view.findViewById(R.id.team_name);
                        TextView spot = (TextView) view.findViewById(R.id.team_spots);
                        CircleImage icon = (CircleImage) view.findViewById(R.id.team_icon);
                        final Button join = (Button) view.findViewById(R.id.join);
                        LinearLayout teammates = (LinearLayout) view.findViewById(R.id.team_members);

                        name.setText(team.Name);
                        icon.setImageUrl(team.AvatarLink, 0);

                        // Spot text has three cases: 0 gives the full message, 1 the singular
                        // message, and any other count fills the plural format, e.g. 4 gives the
                        // plural text with 4.
                        boolean open = team.NumOpenSpots != 0;

                        String spotty;
                        if(open){
                            if(team.NumOpenSpots == 1){
                                spotty = context.getString(R.string.spot_left_move);
                            }else {
                                spotty = String.format(context.getString(R.string.spots_left_move),
                                        team.NumOpenSpots);
                            }
                        }else{
                            spotty = context.getString(R.string.spots_full_move);
                        }
                        spot.setText(spotty);

                        // Zero or negative when there are three members or fewer, so no overflow
                        // badge is added; with 5 members, 3 avatars are drawn and a "+2" badge
                        // follows.
                        int additional = team.Members.length - 3;
                        // Clears avatars added when this recycled row showed another team; without
                        // it they would pile up on each reuse.
                        teammates.removeAllViews();
                        for(int k = 0; k < Math.min(team.Members.length, 3); k++){
                            GoalImage gi = (GoalImage) inflater.inflate(R.layout.adapter_goal_participant, teammates, false);
                            gi.circle.circle.setImageUrl(team.Members[k].AvatarLink, R.drawable.unknown_avatar);
                            gi.progress.setVisibility(View.GONE);
                            teammates.addView(gi);
                        }

                        if(additional > 0){
                            GoalImage gi = (GoalImage) inflater.inflate(R.layout.adapter_goal_participant, teammates, false);
                            gi.circle.setText("+" + additional);
                            gi.progress.setVisibility(View.GONE);
                            teammates.addView(gi);
                        }

                        // Reset because a recycled row may still hold a button disabled by an
                        // earlier join attempt.
                        join.setEnabled(true);
                        join.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Disabled while the request runs so repeated taps cannot send
                                // several joins; only the failure path turns it back on.
                                join.setEnabled(false);
                                // The event id is turned into a string, and the team is identified
                                // by its display name rather than an id.
                                VelteVoAPI.sharedAPI().joinChallengeTeam(context,
                                        mtpm.ViewModels.presetteampicker.ChallengeEventId + "",
                                        team.Name,
                                        new EMAPIResponseHandler(){
                                            @Override
                                            public void onSuccess(String string) {
                                                super.onSuccess(string);
                                                dismiss();
                                            }

                                            @Override
                                            public void onFailure(Throwable error, String response) {
                                                super.onFailure(error, response);
                                                join.setEnabled(true);
                                            }
                                        });
                            }
                        });
                    }
                    return view;
                }
            });
        }


        return r;
    }
}
