/*
 * Shows a grid of badges for one person, earned ones in full and others greyed or left out. The
 * person id comes from the arguments, and the signed-in person is refreshed first when
 * MainActivity.person is not yet loaded. Loading is a chain: the badge list is fetched and
 * flattened, then the earned list marks matches and drops hidden unearned badges, then one cell
 * view per shown badge is built into a DynamicAdapter. Tapping an earned cell opens the
 * /badge_detail route, and tapping any other cell replaces this fragment with a
 * BadgeDetailFragment built from the cell's badge.
 */
package org.veltevo.veltevo2.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.activities.MainActivity;
import org.veltevo.veltevo2.activities.ModalActivity;
import org.veltevo.veltevo2.adapters.DynamicAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.models.BadgesModel;
import org.veltevo.veltevo2.models.Person;
import org.veltevo.veltevo2.models.PersonWrapper;
import org.veltevo.veltevo2.util.CustomActionBar;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgesFragment extends BaseFragment {

    private Context context;
    /**
     * Flattened badges from all groups; null until the first badge list arrives, and
     * populateToGridView does nothing while it is null.
     */
    private List<BadgesModel.Badge> badges;
    private GridView gView;
    /**
     * Set by obtainArguments before any request uses it.
     */
    private String personId;
    private LayoutInflater inflater;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is assumed to be a ModalActivity; its action bar's left text acts as
        // back.
        CustomActionBar.Builder.ActionBarry ab = ((ModalActivity)getActivity()).getActionBarry();
        ab.setClickListener(CustomActionBar.Text.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validOnBackPressed();
            }
        });
        ab.setTitle(getString(R.string.badges_title));
        context = inflater.getContext();
        this.inflater = inflater;
        final View root = inflater.inflate(R.layout.fragment_badges, container, false);
        mixpanelTrackView("view-badges");

        // Must run before inflateViews, which compares and requests by personId.
        obtainArguments();
        // inflateViews compares against MainActivity.person, so it is loaded first when missing;
        // if the refresh fails the screen is closed.
        if(MainActivity.person == null)
            refreshMe(new EMAPIResponseHandler(){
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    inflateViews(root);
                }

                @Override
                public void onFailure(Throwable t, String response) {
                    super.onFailure(t, response);
                    validOnBackPressed();
                }

            });
        else
            inflateViews(root);

        return root;
    }

    private void inflateViews(final View root){
        // The progress indicator is hidden only by populateToGridView at the end of the load
        // chain.
        showProgress( true );

        populateBadges();
        final TextView tv = (TextView) root.findViewById(R.id.person_badges);
        // Viewing one's own badges uses a fixed title; for anyone else the title waits on a
        // profile request.
        if (personId.equals(MainActivity.person.getPersonId())) {
            tv.setText(R.string.badges_me);
            reportMixpanel(personId, true);
        } else {
            reportMixpanel(personId, false);

            final EMAPIResponseHandler handler = new EMAPIResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    final ObjectMapper mapper = new ObjectMapper();
                    try {
                        PersonWrapper pw = mapper.readValue(response, PersonWrapper.class);
                        Person person = pw.person;
                        // The first name is uppercased and inserted into the badges_person format
                        // string.
                        String title = String.format(tv.getContext().getString(R.string.badges_person), person.getFirstName().toUpperCase());
                        tv.setText(title);
                    } catch (IOException e) {
                        if (e.getMessage() != null){
                            Log.e("VelteVo", e.getMessage());
                        }
                        // A parse failure or a failed request falls back to the generic title.
                        tv.setText(R.string.badges_other);
                    }
                }

                @Override
                public void onFailure(Throwable t, String response) {
                    if (t.getMessage() != null){
                        Log.e("VelteVo", t.getMessage());
                    }
                    tv.setText(R.string.badges_other);
                }
            };
            VelteVoAPI.sharedAPI().getProfile(getActivity(),"" + personId, handler);
        }

        gView = (GridView) root.findViewById(R.id.gridView);

        gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // An identity comparison with Boolean.TRUE works here because setTag(id, true)
                // autoboxes through Boolean.valueOf, which returns the cached Boolean.TRUE.
                if (view.getTag(R.id.badge_earned) == Boolean.TRUE) {
                    Intent intent = Router.getIntentForRoute("/badge_detail");
                    // The badge id is passed both as FRAG_ARGS and, when a person id is known, as
                    // objectId.
                    intent.putExtra("FRAG_ARGS", (String) view.getTag(R.id.badge_id));
                    if (personId != null) {
                        intent.putExtra("person_id", personId);
                        intent.putExtra("objectId", (String) view.getTag(R.id.badge_id));
                    }
                    startActivity(intent);

                } else {
                    BadgeDetailFragment detailFragment = new BadgeDetailFragment();
                    Bundle b = new Bundle();
                    // The cell's own badge: a badge with no cell leaves grid positions behind
                    // list indexes.
                    BadgesModel.Badge badge = (BadgesModel.Badge) view.getTag();
                    b.putString("badge_title", badge.getName());
                    b.putString("badge_url", badge.getImageUrl());
                    b.putString("badge_desc", badge.getDescription());
                    detailFragment.setArguments(b);
                    // Replaces the container this fragment sits in and adds the change to the back
                    // stack, so back returns to the grid; commitAllowingStateLoss lets the commit
                    // go ahead even after state has been saved.
                    getFragmentManager().beginTransaction().replace(getId(), detailFragment, "").addToBackStack(null).commitAllowingStateLoss();
                }
            }
        });
    }

    private void obtainArguments() {
        Bundle args = getArguments();
        // The first entry of "extra_parameters" takes precedence; "person_id" is used only when
        // that list is missing or empty.
        List<String> fragParams = args.getStringArrayList("extra_parameters");
        if (fragParams != null && fragParams.size() > 0) {
            personId = fragParams.get(0);
        } else {
            personId = args.getString("person_id");
        }
    }

    private void reportMixpanel(String personId, boolean isMe) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("PersonId", personId);
            obj.put("Self", isMe);

            mixpanelTrackViewWithProps("view-badges", obj);
        } catch (JSONException e) {
            Log.e("VelteVo", e.toString());
        }
    }

    private void getEarnedBadges() {
        EMAPIResponseHandler handler = new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    // The response is a JSON array whose items carry a BadgeId; every badge with a
                    // matching id is marked earned.
                    ArrayNode arr = (ArrayNode)mapper.readTree(response);

                    if(arr.size() > 0) {
                        for (int i = 0; i < arr.size(); i++) {
                            for (int j = 0; j < badges.size(); j++) {
                                if (badges.get(j).getBadgeId().equals(arr.get(i).get("BadgeId").asText())) {
                                    badges.get(j).earned = true;
                                }
                            }
                        }
                    }

                    // remove badges not earned and listed as "hidden"
                    for( int i = badges.size()-1; i >= 0; i--){
                        BadgesModel.Badge badge = badges.get(i);
                        if( badge.getVisibility() == 2 && !badge.earned ){
                            badges.remove(i);
                        }
                    }

                    // On a parse error the grid is not built and the progress indicator stays
                    // shown.
                    populateToGridView();
                } catch (IOException e) {
                    Log.w("VelteVo", getClass().getName() + " IOException on badges earned");
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                Log.w("VelteVo", getClass().getName() + " onFailure on badges earned");
                // When the earned request fails, the grid is still built with every badge
                // unearned.
                populateToGridView();
            }
        };

        VelteVoAPI.sharedAPI().getEarnedBadges(context, personId, handler);
    }

    private void populateBadges() {
        EMAPIResponseHandler handler = new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    badges = new ArrayList<BadgesModel.Badge>();
                    ObjectMapper mapper = new ObjectMapper();

                    // The response is a list of groups; their badges are appended in group order.
                    List<BadgesModel> node = mapper.readValue(response, new TypeReference<List<BadgesModel>>(){});
                    for (BadgesModel n : node) {
                        for (BadgesModel.Badge q : n.getBadges()) {
                            badges.add(q);
                        }
                    }
                    // Earned badges are requested only after the full list exists, so the marks
                    // have badges to match against.
                    getEarnedBadges();
                } catch (IOException e) {
                    Log.w("VelteVo", getClass().getName() + " IOException on badges");
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                Log.w("VelteVo", getClass().getName() + " onFailure on badges");
            }
        };

        VelteVoAPI.sharedAPI().getBadges(context, personId, handler);
    }


    private void populateToGridView() {
        if (badges != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            display.getMetrics(metrics);
            DynamicAdapter dAdapter = new DynamicAdapter();

            for (int i = 0; i < badges.size(); i++) {
                // Inflated with the grid as parent for layout parameters but not attached, since
                // the adapter supplies the views.
                View v = inflater.inflate(R.layout.fragment_badge, gView, false);
                ImageView icon = (ImageView) v.findViewById(R.id.badge_icon);

                // Earned badges show the full image; unearned ones with visibility 1 show the
                // disabled image and prefetch the full one into Picasso's cache; any other
                // unearned badge gets no cell.
                if (badges.get(i).earned) {
                    Picasso.with(context).load(TextUtils.isEmpty(badges.get(i).getImageUrl()) ? null : badges.get(i).getImageUrl()).into(icon);
                } else if( badges.get(i).getVisibility() == 1 ){
                    Picasso.with(context).load(TextUtils.isEmpty(badges.get(i).getImageUrlDisabled()) ? null : badges.get(i).getImageUrlDisabled()).into(icon);
                    // Load earned image into Picasso cache
                    Picasso.with(context).load(TextUtils.isEmpty(badges.get(i).getImageUrl()) ? null : badges.get(i).getImageUrl()).fetch();
                }else {
                    continue;
                }

                TextView name = (TextView) v.findViewById(R.id.badge_name);
                name.setText(badges.get(i).getName());

                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

                if (badges.get(i).earned)
                    v.setTag(R.id.badge_earned, true);
                else
                    v.setTag(R.id.badge_earned, false);

                // These three tags are what the click listener reads: earned state, badge id and
                // the badge itself.
                v.setTag(R.id.badge_id, badges.get(i).getBadgeId());
                v.setTag(badges.get(i));
                dAdapter.addChild(v);
            }

            gView.setAdapter(dAdapter);
            showProgress( false );
        }
    }

    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) { /* Not used */ }
}
