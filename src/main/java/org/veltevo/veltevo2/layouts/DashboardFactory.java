/*
 * Builds a dashboard inside a caller-supplied LinearLayout: a profile header, an optional points
 * snapshot with a sparkline, one card per activity type or else a nothing-yet message with two
 * links, and a bottom spacer. The fixed views are inflated once in the constructor and filled in
 * by the populate methods. Each populateGenericActivity call inflates a new card into activities
 * and removes it again if that activity has nothing recorded. draw then rebuilds the container
 * from these views in a fixed order. The static animated flags, indexed by pos, make the first
 * population count up from zero and later ones show the final values directly.
 */
package org.veltevo.veltevo2.layouts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.models.DashboardPoints;
import org.veltevo.veltevo2.models.Person;
import org.veltevo.veltevo2.models.PersonAggregation;
import org.veltevo.veltevo2.util.ClickSpan;
import org.veltevo.veltevo2.util.NavigationHelper;
import org.veltevo.veltevo2.util.ValueAnimation;

public class DashboardFactory
{
  private final Context context;
  private final LayoutInflater inflater;
  private final LinearLayout container;

  /**
   * Number of pos slots; pos must be between 0 and MAX_CHOICES - 1 wherever it indexes animated.
   */
  private final static int MAX_CHOICES = 3;
  /**
   * Static, so the flags are shared by every factory and outlive any one of them; draw sets a slot
   * 2.2 s after it runs, and nothing here clears it.
   */
  private final static boolean[] animated = new boolean[MAX_CHOICES];
  /**
   * Activity cards in the order they were added; draw shows them in this order, or shows the
   * nothing view when the list is empty.
   */
  private final List<View> activities;
  private View padding;
  private View profile;
  private View snapshot;
  private View nin;
  private Sparkline sparkline;


  public DashboardFactory(LayoutInflater inflator, LinearLayout container)
  {
    this.inflater = inflator;
    this.context = inflator.getContext();
    this.container = container;
    this.activities = new ArrayList<>();

    // Inflating with a null root means the layout_* attributes on these root views are not
    // applied.
    build();
  }

  private void build()
  {
    profile = inflateProfile();
    snapshot = inflateSnapshot();
    nin = inflateNIN();

    padding = inflatePadding();
  }

  public void draw(final int pos, boolean showSnap)
  {
    // Removing first detaches the reused views, since adding a view that still has a parent
    // throws.
    container.removeAllViews();
    container.addView(profile);

    if(showSnap)
    {
      container.addView(snapshot);
    }

    if(activities.size() == 0)
    {
      container.addView(nin);
    }
    else
    {
      for(int i = 0; i < activities.size(); i++)
      {
        container.addView(activities.get(i));
      }
    }

    container.addView(padding);

    // Marks this pos as shown once the 2000 ms count-ups have finished, so the next populate skips
    // the animation; profile only serves as the view to post on.
    profile.postDelayed(new Runnable(){
      @Override
      public void run()
      {
        animated[pos] = true;
      }
    }, 2200);
  }

  public void clearActivities()
  {
    // Call this before a new round of populateGenericActivity calls, or the old cards stay and the
    // new ones are appended after them.
    activities.clear();
  }


  /*
    Inflator section below
   */

  private View inflateProfile()
  {
    return inflater.inflate(R.layout.fragment_dashboard_profile, null);
  }

  public void populateProfile(final Person person)
  {
    /* User Image and Name */
    CircleImage img = (CircleImage)profile.findViewById(
                                            R.id.dash_profile_img);
    img.setImageUrl(person.getPictureUri(), R.drawable.unknown_avatar);
    NavigationHelper.viewUserProfile(img, person.getPersonId());

    TextView name = (TextView)profile.findViewById(
        R.id.dash_profile_name);
    name.setText(person.getName());
  }

  private View inflateSnapshot()
  {
    return inflater.inflate(R.layout.fragment_dashboard_active, null);
  }

  public void populateSnapshot(final int pos, PersonAggregation result)
  {
    if(snapshot == null)
    {
      snapshot = inflateSnapshot();
    }

    /* Snapshot */
    TextView title;
    final MultiSizeText points;
    final MultiSizeText days;

    title = (TextView)snapshot.findViewById(R.id.dash_active_title);
    // pos also indexes the dashboard_snapshot_title string array, so that array needs an entry for
    // every pos used.
    title.setText(context.getResources().getStringArray(R.array.dashboard_snapshot_title)[pos]
        .toUpperCase());

    points = (MultiSizeText)snapshot.findViewById(R.id.dash_active_points);
    days = (MultiSizeText)snapshot.findViewById(R.id.dash_active_days);

    //Set the snapshot sparkline
    sparkline = (Sparkline)snapshot.findViewById(R.id.dash_active_sparkline);

    // The first showing for this pos counts points and active days up from 0 over 2000 ms; later
    // showings set the final numbers directly.
    if(!animated[pos])
    {
      ValueAnimation.intToInt(0, result.getPoints(), new ValueAnimator.AnimatorUpdateListener()
      {
        @Override
        public void onAnimationUpdate(ValueAnimator anim)
        {
          points.setText(anim.getAnimatedValue().toString());
        }
      }).setDuration(2000).start();

      ValueAnimation.intToInt(0, result.getActiveDays(), new ValueAnimator.AnimatorUpdateListener()
      {
        @Override
        public void onAnimationUpdate(ValueAnimator anim)
        {
          days.setText(anim.getAnimatedValue().toString());
        }
      }).setDuration(2000).start();

    }
    else
    {
      points.setText(""+result.getPoints());
      days.setText(""+result.getActiveDays());
    }
  }

  public void populateSparkline(final int pos, DashboardPoints[] results)
  {
    // Needs at least three points; with fewer, or with null, the sparkline is hidden.
    if(results != null && results.length > 2)
    {
      sparkline.setVisibility(View.VISIBLE);
      sparkline.addData(results);

      // The sparkline animates only on the first showing for this pos, matching the snapshot
      // numbers; otherwise setTime(1) is called in its place.
      if(!animated[pos])
      {
        sparkline.animate_sparkline();
      }
      else
      {
        sparkline.setTime(1);
      }

      sparkline.invalidate();
      sparkline.postInvalidate();
    }
    else
    {
      sparkline.setVisibility(View.GONE);
    }
  }

  private View inflateGenericActivity()
  {
    View act1 = inflater.inflate(R.layout.fragment_dashboard_activity, null);
    // Adding the card here lets the set*Values methods drop it again by removing the last element
    // of activities.
    activities.add(act1);

    return act1;
  }

  public void populateGenericActivity(final int amount, final int pos, final int type, final PersonAggregation result,
                                      int... ids)
  {
    // Three ids mean a title and two labels for a two-column card; otherwise ids must hold at
    // least four, a title and three labels, or indexing fails.
    if(ids.length == 3)
    {
      populateGenericDualActivity(amount, pos, type, ids[0], ids[1], ids[2], result);
    }
    else
    {
      populateGenericActivity(amount, pos, type, ids[0], ids[1], ids[2], ids[3], result);
    }
  }

  private void populateGenericActivity(final int amount, final int pos, final int type, int titleId, int lbl1Id, int lbl2Id, int lbl3Id, PersonAggregation result)
  {
    View activity = inflateGenericActivity();

    TextView title;
    MultiSizeText[] multi = new MultiSizeText[3];
    TextView[] labels = new TextView[3];

    multi[0] = (MultiSizeText)activity.findViewById(R.id.dash_activity_col0);
    multi[1] = (MultiSizeText)activity.findViewById(R.id.dash_activity_col1);
    multi[2] = (MultiSizeText)activity.findViewById(R.id.dash_activity_col2);

    title = (TextView)activity.findViewById(R.id.dash_activity_title);
    labels[0] = (TextView)activity.findViewById(R.id.dash_activity_lbl0);
    labels[1] = (TextView)activity.findViewById(R.id.dash_activity_lbl1);
    labels[2] = (TextView)activity.findViewById(R.id.dash_activity_lbl2);

    title.setText(context.getString(titleId).toUpperCase());
    labels[0].setText(context.getString(lbl1Id));
    labels[1].setText(context.getString(lbl2Id));
    labels[2].setText(context.getString(lbl3Id));

    valueSetters(amount, pos, type, result, multi);
  }

  private void populateGenericDualActivity(final int amount, final int pos, final int type, int titleId, int lbl1Id, int lbl2Id, PersonAggregation result)
  {
    View activity = inflateGenericActivity();

    TextView title;
    MultiSizeText[] multi = new MultiSizeText[3];
    View[] borders = new View[2];
    TextView[] labels = new TextView[3];

    multi[0] = (MultiSizeText)activity.findViewById(R.id.dash_activity_col0);
    multi[1] = (MultiSizeText)activity.findViewById(R.id.dash_activity_col1);
    multi[2] = (MultiSizeText)activity.findViewById(R.id.dash_activity_col2);
    borders[0] = activity.findViewById(R.id.border0);
    borders[1] = activity.findViewById(R.id.border1);

    title = (TextView)activity.findViewById(R.id.dash_activity_title);
    labels[0] = (TextView)activity.findViewById(R.id.dash_activity_lbl0);
    labels[1] = (TextView)activity.findViewById(R.id.dash_activity_lbl1);
    labels[2] = (TextView)activity.findViewById(R.id.dash_activity_lbl2);

    ((LinearLayout)activity.findViewById(R.id.col2)).setVisibility(View.GONE);
    borders[1].setVisibility(View.GONE);

    title.setText(context.getString(titleId).toUpperCase());
    labels[0].setText(context.getString(lbl1Id));
    labels[1].setText(context.getString(lbl2Id));

    valueSetters(amount, pos, type, result, multi);
  }

  private void valueSetters(final int amount, final int pos, final int type, PersonAggregation result,
                            MultiSizeText[] multi)
  {
    // Type codes: 1 steps, 10 yoga, 5 walking, 3 running, 7 cycling, 11 elliptical; any other code
    // sets no values and leaves the card in activities showing only its labels.
    switch(type)
    {
      case 1:
        setStepValues(amount, pos, result, multi);
        break;
      case 10:
        setYogaValues(amount, pos, result, multi);
        break;
      case 5:
        setWalkingValues(amount, pos, result, multi);
        break;
      case 3:
        setRunningValues(amount, pos, result, multi);
        break;
      case 7:
        setCyclingValues(amount, pos, result, multi);
        break;
      case 11:
        setEllipticalValues(amount, pos, result, multi);
        break;
    }
  }

  private void setCyclingValues(final int amount, final int pos, PersonAggregation result, MultiSizeText[] multi)
  {
    // Durations arrive as strings; exactly "0" drops the card just added, and a non-numeric string
    // makes parseInt below throw.
    if(result.getDurationBiked().equals("0"))
    {
      activities.remove(activities.size() - 1);
    }
    else
    {
      // Column 0 shows amount and the other columns show distance and duration; each value
      // animates only while this pos has not yet been marked animated.
      ValueAnimation.animateInteger(multi[0], amount, !animated[pos]);
      ValueAnimation.animateDistanceMiles(multi[1], Integer.parseInt(result.getDistanceBiked()), !animated[pos]);
      ValueAnimation.animateDuration(multi[2], Integer.parseInt(result.getDurationBiked()), !animated[pos]);
    }
  }

  private void setEllipticalValues(final int amount, final int pos, PersonAggregation result, MultiSizeText[] multi)
  {
    // Same drop rule as cycling, but with only two values: amount and duration.
    if(result.getDurationElliptical().equals("0"))
    {
      activities.remove(activities.size() - 1);
    }
    else
    {
      ValueAnimation.animateInteger(multi[0], amount, !animated[pos]);
      ValueAnimation.animateDuration(multi[1], Integer.parseInt(result.getDurationElliptical()), !animated[pos]);
    }
  }

  private void setRunningValues(final int amount, final int pos, PersonAggregation result, MultiSizeText[] multi)
  {
    if(result.getDurationRun().equals("0"))
    {
      activities.remove(activities.size() - 1);
    }
    else
    {
      ValueAnimation.animateInteger(multi[0], amount, !animated[pos]);
      ValueAnimation.animateDistanceMiles(multi[1], Integer.parseInt(result.getDistanceRun()), !animated[pos]);
      ValueAnimation.animateDuration(multi[2], Integer.parseInt(result.getDurationRun()), !animated[pos]);
    }
  }

  private void setWalkingValues(final int amount, final int pos, PersonAggregation result, MultiSizeText[] multi)
  {
    if(result.getDurationWalked().equals("0"))
    {
      activities.remove(activities.size() - 1);
    }
    else
    {
      ValueAnimation.animateInteger(multi[0], amount, !animated[pos]);
      ValueAnimation.animateDistanceMiles(multi[1], Integer.parseInt(result.getDistanceWalked()), !animated[pos]);
      ValueAnimation.animateDuration(multi[2], Integer.parseInt(result.getDurationWalked()), !animated[pos]);
    }
  }

  private void setYogaValues(final int amount, final int pos, PersonAggregation result, MultiSizeText[] multi)
  {
    if(result.getDurationYoga().equals("0"))
    {
      activities.remove(activities.size() - 1);
    }
    else
    {
      ValueAnimation.animateInteger(multi[0], amount, !animated[pos]);
      ValueAnimation.animateDuration(multi[1], Integer.parseInt(result.getDurationYoga()), !animated[pos]);
    }
  }

  private void setStepValues(final int amount, final int pos, PersonAggregation result, MultiSizeText[] multi)
  {
    // Steps are compared as a number here, unlike the string durations of the other types.
    if(result.getSteps() == 0)
    {
      activities.remove(activities.size() - 1);
    }
    else
    {
      ValueAnimation.animateInteger(multi[0], amount, !animated[pos]);
      // Integer division shows thousands of steps: 12,345 steps become 12.
      ValueAnimation.animateSteps(multi[1], result.getSteps()/1000, !animated[pos]);
    }
  }

  /* "Nothing" view shown when there are no activities, with links to networks and adding an activity. */
  private View inflateNIN()
  {
    View nothing = inflater.inflate(R.layout.fragment_dashboard_nothing, null);
    TextView noText = (TextView)nothing.findViewById(R.id.nothing_text);

    String pref = context.getString(R.string.dashboard_distance_null_pre);
    String cli1 = context.getString(R.string.dashboard_distance_click1);
    String cli2 = context.getString(R.string.dashboard_distance_click2);

    // Offsets into pref + " " + cli1 + " or " + cli2 + ".": with pref of length 10 and cli1 of
    // length 6, the first link runs from 10 to 17 and covers the space and cli1; p3 = 21 skips the
    // four characters of " or ", and a cli2 of length 5 ends the second link at 26.
    int p1 = pref.length();
    int p2 = cli1.length() + p1 + 1;
    int p3 = p2 + 4;
    int p4 = p3 + cli2.length();

    SpannableString span = new SpannableString(pref + " " + cli1 + " or " + cli2 + ".");
    span.setSpan(new ClickSpan()
    {
      @Override
      public void onClick(View view)
      {
        Intent route = Router.getIntentForRoute("/networks");
        container.getContext().startActivity(route);
      }
    }, p1, p2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    span.setSpan(new ClickSpan()
    {
      @Override
      public void onClick(View view)
      {
        Intent route = Router.getIntentForRoute("/activities/add");
        container.getContext().startActivity(route);
      }
    }, p3, p4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    noText.setText(span);
    // Without LinkMovementMethod, taps on the text would not reach the click spans.
    noText.setMovementMethod(LinkMovementMethod.getInstance());

    return nothing;
  }

  private View inflatePadding()
  {
    View padding = new View(context);
    // 68 dp converted to pixels, for example 136 px at density 2.0, kept below the cards as bottom
    // space.
    padding.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        (int)(context.getResources().getDisplayMetrics().density * 68)));

    return padding;
  }
}
