/*
 * Fills a list of goals that the user can start as challenges, one row per goal with title,
 * instructions, background picture and a select button. A selectable goal posts a new challenge
 * event to the VelteVo API when tapped. Jackson reads the reply as a ChallengeEventModel, the app
 * opens the "/challengeevents/<id>" route, and the parent GoalSelectionFragment reloads its data.
 * Goals that cannot be selected get a grey overlay and no click handlers. addParent must be called
 * before a post can succeed, because the success path calls the fragment.
 */
package org.veltevo.veltevo2.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.fragments.GoalSelectionFragment;
import org.veltevo.veltevo2.models.ChallengeEventModel;
import org.veltevo.veltevo2.models.GoalSelectionModel;
import org.veltevo.veltevo2.util.DrawingUtils;
import org.veltevo.veltevo2.util.StringUtil;

public class ChallengeSelectorAdapter extends BaseAdapter {
    private final List<GoalSelectionModel.Goals> gm;
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Set only through addParent; onSuccess calls frag.getData(), so it must not be null when a
     * post succeeds.
     */
    private GoalSelectionFragment frag;

    public ChallengeSelectorAdapter(Context context, List<GoalSelectionModel.Goals> gm, String cmd) {
        this.context = context;
        this.gm = gm;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Recycled rows are reused, so each child view is looked up again and rebound below for
        // the current goal.
        if(view == null) {
            view = inflater.inflate(R.layout.fragment_goal_selection_item, null);
        }

        ImageView goalBk = (ImageView)view.findViewById(R.id.goal_bk);
        TextView goalTitle = (TextView)view.findViewById(R.id.goal_title);
        TextView goalInfos = (TextView)view.findViewById(R.id.goal_infos);
        final LinearLayout hitRect = (LinearLayout)view.findViewById(R.id.hit_rect);
        Button butt = (Button)view.findViewById(R.id.butt);
        View overlay = view.findViewById(R.id.overlay);

        if(gm.get(i) != null) {
            final GoalSelectionModel.Goals g = gm.get(i);
            goalTitle.setText(g.Title);

            if(g.Instructions != null) {
                // Instructions are split on " | ", the first part is shown in orange, and the
                // parts are rejoined with bullets. Example: "Daily | 30 min" becomes an orange
                // "Daily" followed by " &bull; 30 min".
                String[] infos = g.Instructions.split(" \\| ");
                String des = "<font color=\"#FD802D\">" + infos[0] + "</font>";
                infos[0] = des;
                String html = StringUtil.join(infos, " &bull; ");

                goalInfos.setText(Html.fromHtml(html));
            } else {
                goalInfos.setText("");
            }

            // Background image loading is left to DrawingUtils using the goal's picture URL.
            DrawingUtils.setImageUrl(goalBk, g.PictureUrl);

            // A selectable goal shows the button, hides the overlay and makes the whole row start
            // the challenge.
            if(g.CanSelect) {
                DrawingUtils.show(butt, true);
                DrawingUtils.show(overlay, false);

                hitRect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The goal ID is the only goal data sent; on success the event ID from the
                        // reply builds both the route and the "eventId" extra.
                        VelteVoAPI.sharedAPI().postChallengeEvent(context, g.GoalId, new EMAPIResponseHandler() {
                            @Override
                            public void onSuccess(String response) {
                                super.onSuccess(response);

                                try {
                                    ObjectMapper map = new ObjectMapper();
                                    ChallengeEventModel se = map.readValue(response, ChallengeEventModel.class);

                                    if(se != null) {
                                        Intent intent = Router.getIntentForRoute("/challengeevents/" + se.ChallengeEventId);
                                        // Needed because the stored context is not guaranteed to
                                        // be an Activity, and starting an activity from any other
                                        // context requires a new task.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("eventId", se.ChallengeEventId);
                                        intent.putExtra("invite", false);
                                        intent.putExtra("show_invite", true);
                                        intent.putExtra("goalId", g.GoalId);
                                        context.startActivity(intent);

                                        // Reloads the fragment's goals after the challenge is
                                        // created, so the list reflects the new state.
                                        frag.getData();
                                    }
                                } catch (IOException e) {
                                    // A reply that cannot be parsed is only logged; no screen
                                    // opens and the list is not reloaded.
                                    Log.i("VelteVo", response, e);
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                super.onFailure(error, content);
                                Log.i("VelteVo", content, error);
                            }
                        });
                    }
                });

                // The button does the same as tapping the row, so both paths post the same
                // request.
                butt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hitRect.callOnClick();
                    }
                });
            } else {
                // Listeners are cleared on purpose: a recycled row could still carry the click
                // handler of a selectable goal shown in it before.
                overlay.setBackgroundColor(view.getResources().getColor(R.color.em_white_grey_opaque));
                hitRect.setOnClickListener(null);
                butt.setOnClickListener(null);

                // The button stays visible, and the overlay shows on top of it.
                DrawingUtils.show(butt, true);
                DrawingUtils.show(overlay, true);
            }
        }

        return view;
    }

    public void addParent(GoalSelectionFragment frag) {
       this.frag = frag;
    }

    @Override
    public int getCount() {
        return gm.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
