/*
 * Builds a profile screen for a person or a business partner: one header view sits above three
 * switchable lists (activity stream, challenge plans, leaderboard), all inside a root
 * RelativeLayout. onCreateView reads the arguments and builds every view. onResume then starts
 * three independent API requests whose callbacks fill those views. Loading the profile first turns
 * a partner id into a person id when no person id was given, then parses the profile and sets up
 * the header, the primary button's state and, on the viewer's own profile, the spread-the-love
 * section. The primary button's tag holds the state that onClick reads, so setPrimaryButtonText
 * must have run before any click reaches onClick.
 */
package org.veltevo.veltevo2.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.veltevo.veltevo2.Constants;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.activities.BaseActivity;
import org.veltevo.veltevo2.activities.MainActivity;
import org.veltevo.veltevo2.adapters.PlansAdapter;
import org.veltevo.veltevo2.adapters.SpreadTheLoveAdapter;
import org.veltevo.veltevo2.adapters.StreamAdapter;
import org.veltevo.veltevo2.adapters.TabAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.DialogGeneric;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.layouts.LeaderboardView;
import org.veltevo.veltevo2.layouts.stream.IStreamViewParent;
import org.veltevo.veltevo2.layouts.stream.StreamView;
import org.veltevo.veltevo2.models.LeaderboardModel;
import org.veltevo.veltevo2.models.Person;
import org.veltevo.veltevo2.models.PlanModels;
import org.veltevo.veltevo2.models.ProfileModel;
import org.veltevo.veltevo2.util.DrawingUtils;
import org.veltevo.veltevo2.util.NavigationHelper;
import org.veltevo.veltevo2.util.StreamUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ProfileFragment is the fragment that processes and shows the main profile.
 * This can be a personal profile, a company profile, or a public profile.
 * [-] Show the stream
 * [-] Allow following / unfollowing
 * [-] Allow blocking (as menu option)
 */
public class ProfileFragmentV2 extends BaseFragment implements IStreamViewParent, View.OnClickListener {

    /**
     * Callback with no arguments, held in the static updater field.
     */
    public interface ProfileUpdater {
        void onUpdated();
    }

    /**
     * Static, so one listener is shared by every instance of this fragment.
     */
    public static ProfileUpdater updater;
    /**
     * Inflated header layout. The same object is passed to addHeaderView on the stream, challenge
     * and leaderboard lists, and every getTextView lookup searches inside it.
     */
    private RelativeLayout view;
    private LinearLayout adminContainer;
    private StreamView streamView;
    private RelativeLayout streamContainer;
    private View dateHeaderView;
    private Button primary;
    private ImageView coverPhoto;
    private LinearLayout stlContainer;
    private LeaderboardView leaderboardView;
    /**
     * Null until the first profile response parses; the post and block handlers check for that
     * before using it.
     */
    private ProfileModel profile;
    /**
     * Comes from the arguments, or from the business account's ProfilePersonId when only a partner
     * id was given.
     */
    private String personId;
    /**
     * Empty string means a person profile; non-empty means a partner profile, which shows the tabs
     * and hides the follow row and the options menu.
     */
    private String partnerId = "";
    private ListView leaderboardListView;
    private ListView challengesListView;
    /**
     * Starts at -1 so the first selection of any tab, including tab 0, passes the change check in
     * onTabSelected.
     */
    private int currentTab = -1;
    private boolean menuInflated = false;

    /**
     * Status codes stored as the primary button's tag. They are constant expressions, so they can
     * serve as switch cases in setPrimaryButtonText and onClick.
     */
    private final int EDIT_PROFILE = 0;
    private final int FOLLOW = 1;
    private final int FOLLOWING = 2;
    private final int PRIVATE = 3;

    @Override
    public void onResume() {
        // The fragment does not return after starting the /stream route when nobody is signed in,
        // so the three loads below still start.
        super.onResume();
        if (MainActivity.person == null) {
            Intent intent = Router.getIntentForRoute("/stream");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // Passing true reloads the stream once the profile has parsed. These loads run on every
        // resume, so data is fetched again whenever the screen returns.
        getProfileData(true);
        getLeaderboardData();
        getChallengeData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first, because personId and partnerId decide the visibility choices, the menu
        // and the stream setup below.
        obtainArguments();

        // Root holding three overlapping full-size children; onTabSelected keeps only one of them
        // visible at a time.
        RelativeLayout rl = new RelativeLayout(getContext());
        rl.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view = (RelativeLayout) inflater.inflate(R.layout.fragment_profile_header_v2, container, false);
        // AbsListView layout params are used because this header is added to list views as a
        // header row.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        adminContainer = (LinearLayout) view.findViewById(R.id.adminContainer);
        // Hidden until the business account admins have been fetched for a company profile.
        adminContainer.setVisibility(View.GONE);
        LinearLayout followContainer = (LinearLayout) view.findViewById(R.id.followContainer);
        // When partnerId, followContainer should be removed - so we don't have a blank space
        followContainer.setVisibility(partnerId.isEmpty() ? View.VISIBLE : View.GONE);

        // Button for posting a goal status update; hidden by default
        View postContainer = view.findViewById(R.id.postContainer);
        postContainer.setVisibility(View.GONE);
        postContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the profile isn't completely loaded, ignore the click
                if (profile == null || profile.CompanyProfile == null) {
                    // CompanyProfile is null for a person profile, so the click does nothing there
                    // as well as before loading.
                    return;
                }

                Intent intent = Router.getIntentForRoute("/statusUpdates/add");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("goal", true);
                // The business account id travels under the extra key "/event".
                intent.putExtra("/event", profile.CompanyProfile.BusinessAccountId);
                startActivity(intent);
            }
        });

        // Spread-the-love section; it is added as a stream header only on the viewer's own
        // profile.
        stlContainer = (LinearLayout) inflater.inflate(R.layout.fragment_profile_stl_v2, container, false);
        stlContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        LinearLayout tabs = (LinearLayout) view.findViewById(R.id.tabsContainer);
        // Tabs are only shown for a partner profile
        tabs.setVisibility(partnerId.isEmpty() ? View.GONE : View.VISIBLE);
        // Builds the tabs from the profile_tabs array; its selection listener is attached at the
        // end of this method.
        TabAdapter tabber = new TabAdapter(tabs, R.array.profile_tabs);

        leaderboardListView = (ListView) inflater.inflate(R.layout.leaderboard_list_layout, container, false);
        // The same header object is handed to all three lists so that each tab shows the profile
        // header above its rows.
        leaderboardListView.addHeaderView(view);
        leaderboardView = (LeaderboardView) inflater.inflate(R.layout.fragment_leaderboard, container, false);
        leaderboardView.setParentList(leaderboardListView);
        // Hidden until tab 2 is chosen.
        leaderboardListView.setVisibility(View.GONE);

        challengesListView = new ListView(getContext());
        challengesListView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        challengesListView.addHeaderView(view);
        challengesListView.setVisibility(View.GONE);

        // Stream of the profile's activities
        streamView = new StreamView(getActivity());
        streamView.addHeaderView(view);
        // Starts empty; the second constructor argument is null.
        streamView.setAdapter(new StreamAdapter(new ArrayList<>(), null));

        streamContainer = new RelativeLayout(getContext());
        streamContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        streamContainer.addView(streamView);

        // For a partner profile personId is usually still null here, so isMyProfile is false and
        // the spread-the-love header is not added.
        if (isMyProfile()) {
            streamView.addHeaderView(stlContainer);
        }

        // Don't inflate the menu unless this profile page is not your own
        setHasOptionsMenu(!isMyProfile() && partnerId.isEmpty());

        // personId may still be null at this point; for a company profile getProfileData later
        // overwrites streamView.personId with the business account id.
        streamView.initialize(this, personId, false, true);
        rl.addView(streamContainer);
        rl.addView(leaderboardListView);
        rl.addView(challengesListView);
        tabber.setOnTabSelectedListener(new TabAdapter.OnTabSelected() {
            @Override
            public void onSelected(int tab) {
                onTabSelected(tab);
            }
        });
        return rl;
    }

    private void getLeaderboardData() {
        // Always requests the same leaderboard: type Employer, duration "7", grouped by Person,
        // aggregated by Points. The same four strings are passed again to setLeaderboardData so
        // the view labels match the request.
        VelteVoAPI.sharedAPI().refreshLeaderboardV2(getContext(), Constants.LeaderboardType.convertType("Employer"), Constants.LeaderboardType.convertDuration("7"), Constants.LeaderboardType.convertGroup("Person"), Constants.LeaderboardType.convertAgg("Points"), new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    LeaderboardModel leaders = mapper.readValue(response, LeaderboardModel.class);
                    leaderboardView.setLeaderboardData(leaders, "Points", "Employer", "7", "Person");
                } catch (IOException e) {
                    // A parse error is only logged and the view keeps its previous data;
                    // getMessage can be null, and Log.e is not called with null.
                    if (e.getMessage() != null) {
                        Log.e("VelteVo", e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                // On a failed request the view gets null data with the same labels.
                leaderboardView.setLeaderboardData(null, "Points", "Employer", "7", "Person");
            }
        });
    }

    private void getChallengeData() {
        // The two calls below are queued between beginBatch and endBatch with null handlers; their
        // results come back together in responses, in the order they were queued.
        VelteVoAPI.sharedAPI().beginBatch();

        VelteVoAPI.sharedAPI().getJoinedChallengeEvents(getContext(), partnerId, "", null);
        VelteVoAPI.sharedAPI().getAvailableChallengeEvents(getContext(), partnerId, "", null);

        VelteVoAPI.sharedAPI().endBatch(getContext(), new VelteVoAPI.BatchRequestHandler() {
            @Override
            public void onSuccess(String[] responses) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    // Throwing here reuses the catch below, so a detached fragment skips building
                    // the adapter but still reaches showProgress(false).
                    if (getActivity() == null) {
                        throw new IOException("Cannot get Activity for ProfileV2Fragment");
                    }

                    // Intent to return to after leaving a plan
                    GoalSettingsFragment.LeavePlanIntent = getActivity().getIntent();
                    GoalSettingsFragment.LeavePlanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // responses[0] holds the joined challenges and responses[1] the available
                    // ones. Jackson builds a List as an ArrayList by default, which is what makes
                    // the raw cast work.
                    ArrayList<PlanModels.Descriptor> descriptors = (ArrayList) mapper.readValue(responses[0], new TypeReference<List<PlanModels.Descriptor>>() {
                    });
                    ArrayList<PlanModels.Descriptor> otherList = (ArrayList) mapper.readValue(responses[1], new TypeReference<List<PlanModels.Descriptor>>() {
                    });
                    // Joined plans go in with true and the available ones are appended with false.
                    // For example, 2 joined and 3 available give one adapter of 5 rows over the
                    // same header.
                    PlansAdapter adapter = new PlansAdapter(getContext(), descriptors, true, null, null);
                    adapter.addPlans(otherList, false);
                    challengesListView.setAdapter(adapter);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                showProgress(false);
            }

            @Override
            public void onFailure(Throwable t, String response) {
                showProgress(false);
            }
        });
    }

    private void onTabSelected(int tab) {
        // Choosing the tab that is already current does nothing. A value outside 0 to 2 still
        // updates currentTab but leaves visibility unchanged.
        if (tab != currentTab) {
            currentTab = tab;
            // Tab 0 is the stream, tab 1 the challenges list and tab 2 the leaderboard; for
            // example, tab 1 hides the stream container and the leaderboard and shows only
            // challengesListView.
            if (tab == 0) {
                streamContainer.setVisibility(View.VISIBLE);
                challengesListView.setVisibility(View.GONE);
                leaderboardListView.setVisibility(View.GONE);
            } else if (tab == 1) {
                streamContainer.setVisibility(View.GONE);
                challengesListView.setVisibility(View.VISIBLE);
                leaderboardListView.setVisibility(View.GONE);
            } else if (tab == 2) {
                streamContainer.setVisibility(View.GONE);
                challengesListView.setVisibility(View.GONE);
                leaderboardListView.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean isMyProfile() {
        // False whenever nobody is signed in or personId is still null, as on a partner profile
        // before its person id has been resolved.
        return MainActivity.person != null && personId != null && MainActivity.person.getPersonId().equals(personId);
    }

    private void obtainArguments() {
        // getArguments must be non-null; the fragment has to be created with an arguments bundle.
        Bundle args = getArguments();
        List<String> strings = args.getStringArrayList("extra_parameters");
        if (strings != null && strings.size() > 0) {
            // The first route parameter is taken as the person id, but "person_id" below overrides
            // it when present.
            personId = strings.get(0);
        }
        String s = args.getString("person_id");
        if (s != null) {
            personId = s;
        }
        // A missing "partnerid" becomes the empty string, which the rest of the class treats as a
        // person profile.
        partnerId = args.getString("partnerid", "");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The profile menu is only inflated when the given menu does not already hold it.
        // It is also skipped for your own profile.
        if (menu.findItem(R.id.block) == null && (personId == null || MainActivity.person == null || !(personId.equals(MainActivity.person.getPersonId())))) {
            // menuInflated records that this fragment added the profile items.
            inflater.inflate(R.menu.profile, menu);
            menuInflated = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.block:
                // The prompt needs the person's name, so the block option is ignored until the
                // profile has loaded.
                if (profile == null) {
                    break;
                }
                final DialogGeneric dlg = new DialogGeneric(getActivity());
                String msg = getContext().getString(R.string.block_prompt);
                // Puts the person's name into the placeholder of the block_prompt string.
                msg = String.format(msg, profile.getPerson().getName());
                dlg.setMessage(msg);
                String yes = getContext().getString(R.string.yes);
                String no = getContext().getString(R.string.no);
                dlg.setPositiveButton(yes, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        VelteVoAPI.sharedAPI().blockPerson(getContext(), personId, new EMAPIResponseHandler() {
                            // nothing here yet
                        });
                        // Restyles the pressed dialog button and removes its listener so it cannot
                        // be pressed a second time before the dialog closes.
                        v.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
                        ((Button) v).setTextColor(getContext().getResources().getColor(R.color.em_wolf_grey));
                        ((Button) v).setText(getContext().getResources().getString(R.string.unfollowed));
                        v.setOnClickListener(null);
                        dlg.dismiss();
                        // Leaves the blocked person's profile straight away, without waiting for
                        // the block response.
                        getActivity().onBackPressed();
                    }
                });
                dlg.setNegativeButton(no, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                });
                dlg.show();
                break;
        }
        // Reached for every item, including after the block dialog has been shown.
        return super.onOptionsItemSelected(item);
    }

    private void getProfileData(final boolean refreshStream) {
        // Each of the three branches below ends by hiding this progress indicator again, either
        // directly or through its callback.
        showProgress(true);

        // There are three cases: with a person id the profile is fetched; with neither id the
        // screen is closed; with only a partner id the business account is fetched to find the
        // person id.
        if (personId != null && !personId.isEmpty()) {
            VelteVoAPI.sharedAPI().getProfile(getContext(), personId, new EMAPIResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        profile = mapper.readValue(response, ProfileModel.class);

                        // On a company profile the stream switches to the business account id and
                        // business mode, and the admins are requested with the person id.
                        if (profile.IsCompanyProfile) {
                            streamView.personId = profile.CompanyProfile.BusinessAccountId;
                            streamView.isBusiness = true;

                            // Add in the different business account admins
                            LinearLayout ll = (LinearLayout) adminContainer.findViewById(R.id.container);
                            // Clears any avatars left from a previous load; fillAdmins clears the
                            // container again before adding new ones.
                            ll.removeAllViews();

                            VelteVoAPI.sharedAPI().getBusinessAccountAdmins(getContext(), personId, new EMAPIResponseHandler() {
                                @Override
                                public void onSuccess(String response) {
                                    super.onSuccess(response);
                                    try {
                                        JSONArray admins = new JSONArray(response);

                                        // The admin row only appears once the response parses as a
                                        // JSON array.
                                        adminContainer.setVisibility(View.VISIBLE);
                                        fillAdmins(admins);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onFailure(Throwable e, String response) {
                                    super.onFailure(e, response);
                                }
                            });
                        }

                        Person person = profile.getPerson();
                        // Without a person the header stays as it is, but the stream refresh below
                        // still runs.
                        if (person != null) {
                            // Setup the profile picture.
                            CircleImage ci = (CircleImage) view.findViewById(R.id.person_img);
                            ci.setImageUrl(person.getPictureUri(), R.drawable.unknown_avatar);

                            // Setup the profile button.
                            primary = (Button) view.findViewById(R.id.edit_profile);
                            primary.setOnClickListener(ProfileFragmentV2.this);
                            // Process a tagline, if there is one.
                            if (person.TagLine != null) {
                                // The tagline is treated as HTML, and LinkMovementMethod makes any
                                // links in it tappable.
                                Spanned span = Html.fromHtml(person.TagLine);
                                TextView tv = getTextView(R.id.person_bio);
                                tv.setText(span);
                                tv.setMovementMethod(LinkMovementMethod.getInstance());
                            } else if (MainActivity.person == null || !personId.equals(MainActivity.person.getPersonId())) {
                                TextView tv = getTextView(R.id.person_bio);
                                tv.setVisibility(View.INVISIBLE);
                            }

                            // Setup the static text for the profile.
                            getTextView(R.id.badges_amount).setText(profile.getBadgeCount() + "");
                            getTextView(R.id.following_amount).setText(profile.followingCount + "");
                            getTextView(R.id.followers_amount).setText(profile.followerCount + "");
                            getTextView(R.id.person_name).setText(person.getName());
                            // A null city is shown as empty text.
                            getTextView(R.id.person_city).setText(person.getCityName() == null ? "" : person.getCityName());

                            // Set the on-clicks for the following, followers, and badge buttons.
                            LinearLayout badges = (LinearLayout) view.findViewById(R.id.profile_badges);
                            badges.setOnClickListener(ProfileFragmentV2.this);
                            LinearLayout following = (LinearLayout) view.findViewById(R.id.profile_following);
                            following.setOnClickListener(ProfileFragmentV2.this);
                            LinearLayout followers = (LinearLayout) view.findViewById(R.id.profile_followers);
                            followers.setOnClickListener(ProfileFragmentV2.this);

                            // If it's your profile page, set the primary button to edit, otherwise follow/unfollow.
                            // If the person's profile is set to private, set the button to private. Can't follow.
                            if (isMyProfile()) {
                                getTextView(R.id.date).setText("YOUR ACTIVITIES");
                                setPrimaryButtonText(EDIT_PROFILE);
                            } else {
                                getTextView(R.id.date).setText(person.getFirstName().toUpperCase() + "'S ACTIVITIES");
                                // Visibility 0 without following gives PRIVATE. If Visibility is 0
                                // but amIFollowing is true, the FOLLOWING branch wins instead.
                                if (person.Visibility == 0 && !profile.amIFollowing) {
                                    setPrimaryButtonText(PRIVATE);
                                } else if (profile.amIFollowing) {
                                    setPrimaryButtonText(FOLLOWING);
                                } else {
                                    setPrimaryButtonText(FOLLOW);
                                }
                            }

                            // Depending on if this is your profile or not, you can edit or view other attributes (stl and dash).
                            ImageView editCover = (ImageView) view.findViewById(R.id.edit_cover_photo);
                            ImageView dashboard = (ImageView) view.findViewById(R.id.view_dashboard);

                            // Only the viewer's own profile gets the dashboard and cover buttons
                            // and a filled spread-the-love grid bound to this profile.
                            if (isMyProfile()) {
                                dashboard.setVisibility(View.VISIBLE);
                                dashboard.setOnClickListener(ProfileFragmentV2.this);
                                editCover.setVisibility(View.VISIBLE);
                                editCover.setOnClickListener(ProfileFragmentV2.this);

                                GridView stl = (GridView) stlContainer.findViewById(R.id.stlGrid);
                                SpreadTheLoveAdapter stlAdapter = new SpreadTheLoveAdapter(getContext());
                                stlAdapter.setModel(profile);
                                stl.setAdapter(stlAdapter);

                                Button stlButton = (Button) stlContainer.findViewById(R.id.stl);
                                stlButton.setOnClickListener(ProfileFragmentV2.this);
                                TextView whatIs = (TextView) stlContainer.findViewById(R.id.what_is_stl);
                                whatIs.setOnClickListener(ProfileFragmentV2.this);
                            }

                            coverPhoto = (ImageView) view.findViewById(R.id.jumbo);
                            // With a cover picture the dark edit icon and the primary button style
                            // are used. With a null or empty one the white icon and the
                            // disabled-style background are used. The icon is set even when
                            // editCover is not shown.
                            if (profile.CoverPicture != null && !profile.CoverPicture.equals("")) {
                                DrawingUtils.setImageUrl(coverPhoto, profile.CoverPicture);
                                editCover.setImageResource(R.drawable.icon_coverphoto);
                                primary.setBackgroundResource(R.drawable.em_primary_button);
                            } else {
                                editCover.setImageResource(R.drawable.icon_coverphotowhite);
                                primary.setBackgroundResource(R.drawable.em_disabled_button);
                            }
                        }
                        // False when reloading after a follow or an unfollow, so the stream is not
                        // fetched again then.
                        if (refreshStream) {
                            streamView.refresh();
                        }
                    } catch (IOException exp) {
                        // an unparsable profile response is ignored
                    }
                    // Runs after both a successful parse and a parse failure.
                    showProgress(false);
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    super.onFailure(e, response);
                    showProgress(false);
                    // Turns the options menu off when the profile cannot be loaded.
                    setHasOptionsMenu(false);

                    // A Toast needs a context; it is skipped when the fragment is no longer
                    // attached to an activity.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Failed To Fetch Profile Data.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (partnerId == null || partnerId.isEmpty()) {
            showProgress(false);
            validOnBackPressed();
        } else {
            VelteVoAPI.sharedAPI().getBusinessAccount(getContext(), partnerId, new EMAPIResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);

                    try {
                        JSONObject json = new JSONObject(response);
                        // optString gives "" when the field is missing, which leads to the close
                        // branch below.
                        personId = json.optString("ProfilePersonId", "");

                        if (personId.isEmpty()) {
                            showProgress(false);
                            validOnBackPressed();
                        } else {
                            // personId is now non-empty, so this call takes the first branch and
                            // the recursion ends after one more level. For example, partner "p"
                            // gives ProfilePersonId "x", then the profile of "x" is fetched with
                            // the same refreshStream flag.
                            getProfileData(refreshStream);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed account JSON only hides the progress indicator; the screen
                        // stays open.
                        showProgress(false);
                    }
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    super.onFailure(e, response);
                    showProgress(false);
                    validOnBackPressed();
                }
            });
        }
    }

    private void setPrimaryButtonText(int status) {
        // An unknown status leaves the text empty, but the tag is still stored.
        String s = "";
        switch (status) {
            case EDIT_PROFILE:
                s = getString(R.string.edit_profile);
                break;
            case FOLLOW:
                s = getString(R.string.follow);
                break;
            case FOLLOWING:
                s = getString(R.string.following);
                break;
            case PRIVATE:
                s = getString(R.string.private_profile);
                break;
        }
        // onClick reads this tag to decide whether a press edits the profile, follows or
        // unfollows.
        primary.setTag(status);
        primary.setText(s);
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        // The tag is read before the switch for every clicked view, which is why a profile load
        // must have set up the primary button first.
        int tag = (int) primary.getTag();
        switch (view.getId()) {
            case R.id.edit_profile:
                // PRIVATE has no case here, so pressing the button on a private profile does
                // nothing.
                switch (tag) {
                    case EDIT_PROFILE:
                        intent = Router.getIntentForRoute("editprofile");
                        break;
                    case FOLLOW:
                        follow();
                        break;
                    case FOLLOWING:
                        unfollow();
                        break;
                }
                break;
            case R.id.edit_cover_photo:
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).choosePhoto(false, new BaseActivity.ChoosePhotoHandler() {
                        @Override
                        public void onGotPhoto(Bitmap photo) {
                            if (photo != null) {
                                VelteVoAPI.sharedAPI().updateProfileCoverPhoto(getContext(), photo, new EMAPIResponseHandler() {
                                    @Override
                                    public void onSuccess(String response) {
                                        super.onSuccess(response);
                                        Toast.makeText(getContext(), getString(R.string.generic_success), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFailure(Throwable e, String response) {
                                        super.onFailure(e, response);
                                        Context ctx = getContext();
                                        if (ctx != null) {
                                            Toast.makeText(ctx, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                                // The new cover is shown at once, without waiting for the upload
                                // result.
                                coverPhoto.setImageBitmap(photo);
                                coverPhoto.postInvalidate();
                            }
                        }
                    });
                }
                break;

            case R.id.view_dashboard:
                intent = Router.getIntentForRoute("/dashboard");
                break;

            case R.id.profile_following:
                // These listeners are attached only after a profile with a person has parsed, so
                // profile and its person are set when this runs.
                intent = NavigationHelper.injectPersonId(getActivity(), profile.getPerson().getPersonId(), "/following");
                break;

            case R.id.profile_followers:
                intent = NavigationHelper.injectPersonId(getActivity(), profile.getPerson().getPersonId(), "/followers");
                break;

            case R.id.profile_badges:
                intent = NavigationHelper.injectPersonId(getActivity(), profile.getPerson().getPersonId(), "/badges");
                break;

            case R.id.stl:
                intent = Router.getIntentForRoute("/spreadTheLove");
                break;

            case R.id.what_is_stl:
                intent = Router.getIntentForRoute("/sharethelove?");
                break;
        }

        // A null intent means the click was handled directly (follow, unfollow or cover photo), or
        // the id had no case.
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void follow() {
        // Follows by the loaded profile's person id.
        VelteVoAPI.sharedAPI().followPerson(getContext(), profile.getPerson().getPersonId(), new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // Reloads the profile without the stream. The button is set to FOLLOWING now, and
                // the reload later sets it again from amIFollowing.
                getProfileData(false);
                setPrimaryButtonText(FOLLOWING);
                Toast.makeText(getContext(), getString(R.string.generic_success), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Throwable e, String response) {
                super.onFailure(e, response);
                Toast.makeText(getContext(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void unfollow() {
        final DialogGeneric dlg = new DialogGeneric(getActivity());
        String msg = getString(R.string.unfollow_prompt);
        // Puts the person's name into the placeholder of unfollow_prompt.
        msg = String.format(msg, profile.getPerson().getName());
        dlg.setMessage(msg);
        String yes = getString(R.string.yes);
        String no = getString(R.string.no);
        dlg.setPositiveButton(yes, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Unfollows by the personId field, not by the profile's person id as follow does.
                VelteVoAPI.sharedAPI().unfollowPerson(getContext(), personId, new EMAPIResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        Toast.makeText(getContext(), getString(R.string.generic_success), Toast.LENGTH_LONG).show();
                        getProfileData(false);
                        setPrimaryButtonText(FOLLOW);
                    }

                    @Override
                    public void onFailure(Throwable e, String response) {
                        super.onFailure(e, response);
                        Toast.makeText(getContext(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                    }
                });
                // The dialog closes right after the request is sent, before its response arrives.
                dlg.dismiss();
            }
        });
        dlg.setNegativeButton(no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    private TextView getTextView(int res) {
        // Searches only the header layout, so ids from the spread-the-love section cannot be found
        // this way.
        return (TextView) view.findViewById(res);
    }

    /**
     * These are required methods as part of the IStreamViewParent interface.
     */
    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {
        // Forwards change notifications straight to the stream so it can update its own rows.
        streamView.handleDataModified(sourceAPI, sourceClassId, action, objectId);
    }

    @Override
    public ArrayList<View> getHeaderViews(boolean withPersonId) {
        return null;
    }

    @Override
    public void showDateHeader(Date item) {
        if (streamContainer != null) {
            // The floating date view is created once, on the first call, and reused after that.
            if (dateHeaderView == null) {
                dateHeaderView = StreamUtil.setupFloatingDateView(streamContainer, item);
            }
            // Does nothing until onCreateView has built streamContainer.
            StreamUtil.showDateHeader(streamContainer, dateHeaderView, item);
        }
    }

    @Override
    public void showProgressBar(final boolean running) {
        // Stream loading reuses the fragment's own progress indicator.
        showProgress(running);
    }

    private void fillAdmins(JSONArray admins) {
        LinearLayout ll = (LinearLayout) adminContainer.findViewById(R.id.container);
        ll.removeAllViews();

        // One layout object, 30dp square with a 5dp left margin, is shared by every avatar.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(DrawingUtils.dpToPx(getContext(), 30), DrawingUtils.dpToPx(getContext(), 30));
        layout.setMargins(DrawingUtils.dpToPx(getContext(), 5), 0, 0, 0);

        // At most 10 admins are shown; for example, 14 entries give avatars for indexes 0 to 9
        // only.
        for (int i = 0; i < admins.length() && i < 10; i++) {
            try {
                JSONObject admin = admins.getJSONObject(i);
                String personId = admin.getString("PersonId");
                String avatarLink = admin.getString("AvatarLink");

                CircleImage ci = new CircleImage(getContext());
                // The admin's PersonId is attached to the avatar view through NavigationHelper.
                NavigationHelper.viewUserProfile(ci, personId);

                ci.setLayoutParams(layout);

                ci.setImageUrl(avatarLink, R.drawable.unknown_avatar);
                ll.addView(ci);
            } catch (JSONException e) {
                // An entry missing PersonId or AvatarLink is skipped, and the loop goes on with
                // the next one.
                e.printStackTrace();
            }
        }
    }
}
