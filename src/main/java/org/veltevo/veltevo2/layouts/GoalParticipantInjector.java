/*
 * Fills a given LinearLayout with up to three participant avatars and an optional "+N" overflow
 * circle, all at construction time. One constructor takes update records and a maximum, and shows
 * GoalImage avatars either labelled with each record's value or with the label hidden. The other
 * takes goal participants and shows CircleImage avatars. Each avatar is passed to
 * NavigationHelper.viewUserProfile with the person's id. Sizes are given in dp and converted to
 * pixels.
 */
package org.veltevo.veltevo2.layouts;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.models.GoalParticipantsModel;
import org.veltevo.veltevo2.models.MyGoalsModel;
import org.veltevo.veltevo2.util.DrawingUtils;
import org.veltevo.veltevo2.util.NavigationHelper;

public class GoalParticipantInjector {

    /**
     * Only the record-based builders read this, as MAX minus three.
     */
    private int MAX = 4;

    private GoalParticipantsModel.LatestUpdates[] records;
    private MyGoalsModel.Participants[] parties;

    private final Context context;
    private final LinearLayout parent;


    /**
     * Builds right away; records must be non-null, since its length is read, and a null context
     * adds nothing.
     */
    public GoalParticipantInjector(int max, Context context, boolean show_dots, LinearLayout parent, GoalParticipantsModel.LatestUpdates[] records) {
        this.context = context;
        this.records = records;
        this.parent = parent;
        this.MAX = max;
        if (show_dots) {
            buildMyTeammatesParticipants();
        } else {
            buildParticipantsWithoutDot();
        }
    }

    /**
     * A null parties array adds nothing; unlike the record builders, this one does not clear the
     * parent first, so views are appended.
     */
    public GoalParticipantInjector(Context context, LinearLayout parent, MyGoalsModel.Participants[] parties) {
        this.context = context;
        this.parties = parties;
        this.parent = parent;

        buildMyGoalParticipants();
    }

    /**
     * For example, 50 by 50 dp with 5 dp left and right margins; one params object is shared by
     * every child of a build.
     */
    private LinearLayout.LayoutParams getLayoutParams(int width, int height, int margin) {
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                DrawingUtils.dpToPx(context, width),
                DrawingUtils.dpToPx(context, height));
        layout.setMargins(DrawingUtils.dpToPx(context, margin), 0, DrawingUtils.dpToPx(context, margin), 0);
        return layout;
    }

    private void buildMyGoalParticipants() {
        if (context != null && parties != null) {
            LinearLayout.LayoutParams layout = getLayoutParams(50, 50, 5);

            // At most three avatars are shown; the rest are counted in the overflow circle.
            for (int i = 0; i < parties.length && i < 3; i++) {
                CircleImage ci = new CircleImage(context);
                ci.setImageUrl(parties[i].getAvatarLink(), R.drawable.unknown_avatar);

                NavigationHelper.viewUserProfile(ci, parties[i].getPersonId());
                ci.setLayoutParams(layout);
                parent.addView(ci);
            }

            // For example, 5 parties add a "+2" circle, while 3 or fewer add none.
            int amount = parties.length - 3;
            if (amount > 0)
                AddExtraAmount(amount, layout);
        }
    }

    private void buildParticipantsWithoutDot() {
        if (context != null) {
            parent.removeAllViews();

            LinearLayout.LayoutParams layout = getLayoutParams(50, 64, 1);

            for (int i = 0; i < records.length && i < 3; i++) {
                GoalImage gm = new GoalImage(context);
                gm.circle.setCoverImage(false);
                gm.circle.circle.setTag("no");

                gm.circle.circle.setImageUrl(records[i].AvatarLink, R.drawable.unknown_avatar);
                gm.progress.setVisibility(View.GONE);

                NavigationHelper.viewUserProfile(gm, records[i].PersonId);
                gm.setLayoutParams(layout);
                // Inserting at the child count appends at the end.
                parent.addView(gm, parent.getChildCount());
            }

            // The overflow comes from MAX and not from records.length, e.g. max 6 with 2 records
            // shows 2 avatars and "+3".
            int amount = MAX - 3;
            if (amount > 0)
                AddExtraAmount(amount, layout);
        }
    }

    private void buildMyTeammatesParticipants() {
        if (context != null) {
            parent.removeAllViews();

            LinearLayout.LayoutParams layout = getLayoutParams(50, 64, 1);

            for (int i = 0; i < records.length && i < 3; i++) {
                GoalImage gm = new GoalImage(context);
                gm.circle.setCoverImage(false);
                gm.circle.circle.setTag("no");

                gm.circle.circle.setImageUrl(records[i].AvatarLink, R.drawable.unknown_avatar);
                // Concatenating with "" turns the value into the label text.
                gm.progress.setText(records[i].Value + "");

                NavigationHelper.viewUserProfile(gm, records[i].PersonId);
                gm.setLayoutParams(layout);
                parent.addView(gm, parent.getChildCount());
            }

            int amount = MAX - 3;
            if (amount > 0)
                AddExtraAmount(amount, layout);
        }
    }

    /**
     * Builds a GoalImage with a transparent placeholder image and "+amount" as the circle's text,
     * with the label hidden; callers pass only positive amounts.
     */
    private void AddExtraAmount(final int amount, LinearLayout.LayoutParams layout) {
        if (context != null) {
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
}
