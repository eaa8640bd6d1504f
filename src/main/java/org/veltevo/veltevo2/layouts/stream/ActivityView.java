/*
 * Renders one activity entry of the stream: the poster's avatar, a colored activity title with an
 * optional network and time, stat rows for points, distance, steps or duration and elevation, a
 * location, the poster's name with tagged friends, an optional photo and note, and like and
 * comment counters. The data constructor stores the item, inflates the layout, then calls
 * refreshView, which reads the item's fields and sets the text and visibility of each child view.
 * For a suggested activity posted by the current user it also wires two buttons that send the
 * user's answer through the shared API and, on success, open the celebration screen.
 */
package org.veltevo.veltevo2.layouts.stream;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.activities.MainActivity;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.streamCache.Activity;
import org.veltevo.veltevo2.util.NavigationHelper;

public class ActivityView extends BaseStreamView {
    /**
     * Item being displayed; its type field is set to 1 once the user has answered a suggestion.
     */
    private Activity activity;

    public ActivityView(Context context) {
        super(context);
    }

    public ActivityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Order matters: the item must be stored and the layout inflated before refreshView looks up
     * child views and reads fields.
     */
    public ActivityView(Context context, Activity activity) {
        this(context);
        this.activity = activity;
        inflate(context, R.layout.stream_activity_view, this);
        refreshView();
    }

    public void refreshView()
    {
        CircleImage profile = (CircleImage)findViewById(R.id.profile_image);
        // Falls back to the unknown-avatar drawable; the poster's id is handed to the navigation
        // helper together with the avatar view.
        profile.setImageUrl(activity.avatarUrl, R.drawable.unknown_avatar);
        NavigationHelper.viewUserProfile(profile, activity.personId);

        TextView act = (TextView)findViewById(R.id.activity);
        String activityName = activity.name;
        // Type 10 is a steps activity, type 3 a check-in
        if (activity.type == 10) {
            activityName = getResources().getString(R.string.steps_cap);
        }
        else if (activity.type == 3) {
            activityName = getResources().getString(R.string.checkin_cap);
        }

        // A null title hides the whole title container, and the time is then left unset.
        if (activityName != null) {
            String activityText = activityName;
            if (activity.networkName != null) {
                String via = getResources().getString(R.string.via);
                // Worked offsets: with title "Run" and via word "via", the orange span covers 0 to
                // 3, the text grows to "Run via " so the network span starts at 8 and ends after
                // the network name; the via word keeps the default color.
                int end_act_span = activityText.length();

                // Each += both appends to activityText and measures the new length in one step.
                int start_net_span = (activityText += " " + via + " ").length();
                int end_net_span = (activityText += activity.networkName).length();

                SpannableString value = new SpannableString(activityText);
                value.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.em_veltevo_orange)), 0,
                              end_act_span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                value.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.black)), start_net_span,
                              end_net_span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                act.setText(value);

            } else {
                act.setTextColor(getResources().getColor(R.color.em_veltevo_orange));
                act.setText(activityText);
            }
            findViewById(R.id.activity_name_container).setVisibility(VISIBLE);

            //Activity Time
            if (activity.date != null) {
                // 12-hour clock with an AM/PM marker; the time field is not touched when the date
                // is null.
                SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
                TextView time = (TextView) findViewById(R.id.activitytime);
                time.setText(dateFormat.format(activity.date));
            }

        } else {
            findViewById(R.id.activity_name_container).setVisibility(GONE);
        }


        // Points
        findViewById(R.id.points).setVisibility((activity.points != 0) ? VISIBLE : GONE);
        // The label is filled even when the points row is hidden for zero points.
        TextView pts = (TextView)findViewById(R.id.lblPoints);
        pts.setText(String.format("%d",activity.points));

        // Distance
        View dv = findViewById(R.id.distance);
        dv.setVisibility(activity.distance != null ? VISIBLE : GONE);
        if (activity.distance != null) {
            TextView dist = (TextView) findViewById(R.id.lblDistance);
            dist.setText(activity.distance);
        }

        // Step or Duration
        View steps = findViewById(R.id.steps);
        View duration = findViewById(R.id.duration);
        // Steps and duration never show together: type 10 always shows steps, and any other type
        // shows duration only when it is non-null.
        steps.setVisibility(activity.type == 10 ? VISIBLE : GONE);
        duration.setVisibility((activity.type != 10 && activity.duration != null) ? VISIBLE : GONE);
        if (activity.type == 10) {
            TextView lblSteps = (TextView)findViewById(R.id.lblSteps);
            // Uses the default locale's grouping, so 12345 steps read as 12,345 in an English
            // locale.
            lblSteps.setText(NumberFormat.getNumberInstance().format(activity.steps));
        } else if (activity.duration != null) {
            TextView dur = (TextView)findViewById(R.id.lblDuration);
            dur.setText(activity.duration);
        }

        // Elevation
        View elevation = findViewById(R.id.elevation);
        elevation.setVisibility(activity.elevation != null ? VISIBLE : GONE);
        if (activity.elevation != null) {
            TextView lbl = (TextView) findViewById(R.id.lblElevation);
            lbl.setText(activity.elevation);
        }

        TextView loc = (TextView)findViewById(R.id.location_name);
        // Reads as the "at" string plus the location name; without a name the field is hidden.
        if (activity.locationName != null) {
            loc.setText(getResources().getString(R.string.at) + " " + activity.locationName);
        }
        else
        {
            loc.setVisibility(GONE);
        }

        TextView username = (TextView)findViewById(R.id.username);
        String names = activity.personName;
        // Each pair holds a name's start and end offsets in the combined text; only names get the
        // black span, the joining words keep the default color.
        ArrayList<Pair<Integer,Integer>> spans = new ArrayList<>();
        int span_start = 0;
        int span_end = names.length();
        spans.add(new Pair<>(span_start, span_end));
        if (activity.taggedFriends.size() > 0)
        {
            // 1st person
            String with = getResources().getString(R.string.with);
            String friend = activity.taggedFriends.get(0).personName;
            names +=  (" " + with + " " + friend);

            // Skips two spaces and the with word: for "Ann" and "with", start is 3 + 2 + 4 = 9, so
            // "Bob" spans 9 to 12 in "Ann with Bob".
            span_start = span_end + 2 + with.length();
            span_end = span_start + friend.length();
            spans.add(new Pair<>(span_start, span_end));

            for (int idx = 1; idx < activity.taggedFriends.size(); idx++)
            {
                friend = activity.taggedFriends.get(idx).personName;
                // Every later friend is joined by " & ", three characters: after "Bob" ends at 12,
                // "Cat" spans 15 to 18 in "Ann with Bob & Cat".
                span_end += 3;
                span_start = span_end;
                span_end += friend.length();
                spans.add(new Pair<>(span_start, span_end));
                names += " & " + friend;
            }
        }


        SpannableString value = new SpannableString(names);
        for (Pair<Integer,Integer> p :spans)
        {
            value.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.black)),
                    p.first, p.second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        username.setText(value);

        final ImageView photo = (ImageView)findViewById(R.id.photo);
        // The photo loads asynchronously; adjustViewBounds is turned on only after a successful
        // load, and a load error leaves the view as it was.
        if ((activity.imageUrl != null && activity.imageUrl.length() > 0))
        {
            Picasso.with(this.getContext()).load(activity.imageUrl).into(photo, new Callback() {
                @Override
                public void onSuccess() {
                    photo.setAdjustViewBounds(true);
                }

                @Override
                public void onError() {
                }
            });
        }
        else
        {
            photo.setVisibility(View.GONE);
        }

        TextView comment = (TextView)findViewById(R.id.comment);
        if (activity.note != null && activity.note.length() > 0)
        {
            // The note is parsed as HTML to look for links: when any URL span exists the rendered
            // text is shown with tappable links, otherwise the raw note text is shown unchanged.
            Spanned span = Html.fromHtml(activity.note);
            URLSpan[] urls = span.getSpans(0, activity.note.length(), URLSpan.class);
            if (urls.length > 0) {
                comment.setText(span);
                comment.setMovementMethod(LinkMovementMethod.getInstance());
            }
            else
            {
                comment.setText(activity.note);
            }
        }
        else {
            comment.setVisibility(GONE);
        }

        // Let the owner confirm or reject a suggested activity (type 5)
        String me = "";
        // The current user's id comes from the static MainActivity.person; the answer buttons
        // appear only when it matches the poster's id, ignoring case, and the type is 5.
        if (MainActivity.person != null && MainActivity.person.getPersonId() != null) {
            me = MainActivity.person.getPersonId();
        }
        if (me.equalsIgnoreCase(activity.personId) && activity.type == 5) {
            final View actionButtonsView = findViewById(R.id.action_buttons);
            actionButtonsView.setVisibility(VISIBLE);
            final Context context = getContext();

            // Shared by both buttons: either outcome sets the type to 1 and hides the buttons, so
            // a later refreshView skips this block; only success opens the celebration route with
            // the activity's points and id as extras.
            final EMAPIResponseHandler handler = new EMAPIResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    ActivityView.this.activity.type = 1;

                    // Hide the view
                    actionButtonsView.setVisibility(GONE);

                    // Show the celebration view
                    Intent intent = Router.getIntentForRoute("/activity_celebration");
                    intent.putExtra("POINTS", ActivityView.this.activity.points);
                    intent.putExtra("ACTIVITY_ID", ActivityView.this.activity.id);

                    ActivityView.this.getContext().startActivity(intent);
                }

                @Override
                public void onFailure(Throwable throwable, String errorResponse) {
                    if (throwable.getMessage() != null) {
                        Log.e("VelteVo", throwable.getMessage());
                    }
                    ActivityView.this.activity.type = 1;
                    actionButtonsView.setVisibility(GONE);
                }
            };

            Button btn1 = (Button) findViewById(R.id.primary_button);
            String primaryActionText = context.getString(R.string.i_did_this);
            btn1.setText(primaryActionText);
            btn1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionButtonsView.setVisibility(GONE);
                    // Buttons hide before the request is sent; the primary button sends true and
                    // the secondary one sends false.
                    VelteVoAPI.sharedAPI().updateSuggestedActivity(context, activity.id, true, handler);
                }
            });

            Button btn2 = (Button) findViewById(R.id.secondary_button);
            String secondaryActionText = context.getString(R.string.i_didnt_do_this);
            btn2.setText(secondaryActionText);
            btn2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionButtonsView.setVisibility(GONE);
                    VelteVoAPI.sharedAPI().updateSuggestedActivity(context, activity.id, false, handler);
                }
            });
        }

        CheckBox likes = (CheckBox)findViewById(R.id.likes);
        String likestr;
        // A count of 1 uses the singular string, above 1 the n_likes format (5 gives five likes),
        // and zero or less the plain Like label; the checkbox mirrors likedByMe.
        if (activity.likeCount == 1)
        {
            likestr = getResources().getString(R.string.one_like);
        }
        else if (activity.likeCount > 1)
        {
            likestr = String.format(getResources().getString(R.string.n_likes), activity.likeCount);
        }
        else
        {
            likestr = getResources().getString(R.string.like);
        }
        likes.setText(likestr);
        likes.setChecked(activity.likedByMe);

        String commentstr;
        // Same three-way rule as likes, applied to the comment count; the checkbox mirrors
        // commentedByMe.
        if (activity.commentCount == 1)
        {
            commentstr = getResources().getString(R.string.one_comment);
        }
        else if (activity.commentCount > 1)
        {
            commentstr = String.format(getResources().getString(R.string.n_comments), activity.commentCount);
        }
        else
        {
            commentstr = getResources().getString(R.string.comment);
        }
        CheckBox comments = (CheckBox)findViewById(R.id.comments);
        comments.setText(commentstr);
        comments.setChecked(activity.commentedByMe);

    }
}
