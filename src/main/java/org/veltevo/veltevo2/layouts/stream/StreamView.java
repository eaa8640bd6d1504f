/*
 * Shows a person's activity stream in a ListView, fetching pages from the VelteVo API and growing
 * the list as the user nears the bottom. refresh() resets the page cursor and calls reload(),
 * which batches the stream request with prompt, announcement and synced-count requests. Its
 * success callback clears old data, builds header views, creates a new StreamAdapter and hands the
 * stream JSON to gotStreamData(). gotStreamData() parses it, records the next-page cursor, fills
 * StreamCacheManager and the streamObjects list, and splices in-stream prompts. initialize() must
 * run before refresh(), since reload() does nothing while the parent is null.
 */
package org.veltevo.veltevo2.layouts.stream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.activities.MainActivity;
import org.veltevo.veltevo2.adapters.StreamAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.fragments.BaseFragment;
import org.veltevo.veltevo2.layouts.EMSwipeRefreshLayout;
import org.veltevo.veltevo2.layouts.UserActionPrompt;
import org.veltevo.veltevo2.models.StreamItemModel;
import org.veltevo.veltevo2.models.StreamModel;
import org.veltevo.veltevo2.models.UserActionPromptModel;
import org.veltevo.veltevo2.streamCache.Checkin;
import org.veltevo.veltevo2.streamCache.IStreamCacheManager;
import org.veltevo.veltevo2.streamCache.StatusUpdate;
import org.veltevo.veltevo2.streamCache.StreamCacheManager;
import org.veltevo.veltevo2.streamCache.StreamItem;
import org.veltevo.veltevo2.streamCache.StreamItemBase;
import org.veltevo.veltevo2.streamCache.StreamItemFactory;
import org.veltevo.veltevo2.streamCache.Summary;
import org.veltevo.veltevo2.util.Prompts;
import org.veltevo.veltevo2.util.StreamUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ListView subclass that handles loading and displaying stream data.
 * <p/>
 * To use, inflate in a fragment's layout XML and call initialize().
 * <p/>
 * The view will show a progress bar while download is in progress.
 */
public class StreamView extends ListView {
    private static int loadCount = 1;

    /**
     * True while a request for stream data is in flight; the scroll listener checks it so that
     * scrolling near the end does not start a second page load on top of a running one. Cleared by
     * both failure callbacks, by gotStreamData when it gets data, and at the end of a successful
     * reload.
     */
    private boolean loading;

    /**
     * Passed unchanged to every refreshStream call as its business flag.
     */
    public boolean isBusiness;

    /**
     * Sent with each stream request, and its negation picks the header views; prompts and popups
     * are only processed when it is true.
     */
    private boolean includeFriends = false;
    /**
     * Paging cursor taken from the last response's nextDate; null means no further page, so
     * loadMore does nothing, and refresh sets it back to null so reload requests the first page.
     */
    private String nextDay = null;
    /**
     * Mixed list that backs the adapter: Summary objects, the IDs of top-level stream items (the
     * items themselves live in StreamCacheManager), and UserActionPrompt views spliced in by
     * gotStreamData.
     */
    private List<Object> streamObjects;
    protected StreamAdapter streamAdapter;
    public  String personId;
    protected IStreamViewParent streamViewParent;
    /**
     * Announcement dialog currently on screen, kept so showUserMessage can close it before showing
     * the next one.
     */
    private AlertDialog curPrompt;
    /**
     * Queue of popup announcements from the last reload; showUserMessage removes and shows them
     * one at a time from the front.
     */
    private List<UserActionPromptModel> userMessages;
    /**
     * When set, its spinner is stopped after reload succeeds or fails.
     */
    public SwipeRefreshLayout refreshLayout;
    /**
     * When true, the view fetches synced activities instead of the person's stream, sends only
     * that one request per reload, and skips prompt and header handling.
     */
    public boolean syncedActivityStream = false;
    /**
     * Date last returned by StreamUtil.handleOnScrollForDateHeader; fed back on the next scroll
     * event so the helper can compare against it.
     */
    protected java.util.Date headerDate = null;

    public StreamView(Context context) {
        super(context);
        setDividerHeight(0);
    }

    public StreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDividerHeight(0);
    }

    public StreamView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDividerHeight(0);
    }

    /**
     * Overload that defers adapter creation to the first successful reload.
     */
    public void initialize(IStreamViewParent svp, String personId, boolean includeFriends) {
        initialize(svp,  personId, includeFriends, false);
    }

    /**
     * Initialise the stream.
     *
     * @param svp            the view that contains this ListView.  This gets notified about download progress.
     * @param personId       the ID of the person to get the stream for
     * @param includeFriends if YES, include details from other people.
     * @param createAdapterNow if YES, create adapter now; if no,wait for refresh() (data load)
     */
    public void initialize(IStreamViewParent svp, String personId, boolean includeFriends, boolean createAdapterNow) {
        streamViewParent = svp;
        streamObjects = new ArrayList<Object>();
        this.personId = personId;
        this.includeFriends = includeFriends;
        // With createAdapterNow false no adapter exists until reload's success callback builds
        // one, so nothing shows until then.
        if (createAdapterNow) {
            streamAdapter = new StreamAdapter(streamObjects, streamViewParent.getHeaderViews(!includeFriends));
            setAdapter(streamAdapter);
        }
    }

    public void initialize(IStreamViewParent svp, String personId) {
        initialize(svp, personId, false);
    }

    /**
     * True only when a user is signed in (MainActivity.person set) and this view's personId
     * matches theirs; reload uses it to decide whether to show the synced-activity count header.
     */
    private boolean isMyStream() {
        return (MainActivity.person != null && personId != null && MainActivity.person.getPersonId().equals (personId));
    }

    public List<Object> getStream() {
        return streamObjects;
    }

    /**
     * Load the next page of data, if there is one.
     */
    private void loadMore() {
        // No cursor means the last page has arrived or none has been set yet, so nothing is
        // requested.
        if (nextDay != null) {
            loading = true;
            Log.d("DEBUG", "STREAM LOAD MORE");
            EMAPIResponseHandler handler = new EMAPIResponseHandler() {
                // Appends the page to the existing list; no prompts are inserted for later pages.
                public void onSuccess(String response) {
                    gotStreamData(response, null);
                }

                public void onFailure(Throwable t, String response) {
                    loadCount = 3;
                    // Clearing the flag lets the next scroll near the end retry the same page,
                    // since nextDay is unchanged.
                    loading = false;
                    if (t.getMessage() != null) Log.e("VelteVo", t.getMessage());
                }
            };
            // In synced mode the request carries no cursor; otherwise nextDay selects the page
            // after the ones already shown.
            if (syncedActivityStream)
                VelteVoAPI.sharedAPI().getSyncedActivities (getContext(), handler);
            else
                VelteVoAPI.sharedAPI().refreshStream(getContext(), false, personId, includeFriends, nextDay, 0, isBusiness, handler);
        }
    }

    /**
     * Process JSON into stream cache
     *
     * @param context
     * @param streamModel
     * @param data
     */
    private static void populateStreamCacheFromStreamModel(Context context, StreamModel streamModel, List<Object> data) {
        Log.d("DEBUG", "new items " + streamModel.streamItems.length);
        IStreamCacheManager sCache = StreamCacheManager.get();
        // Each model becomes a stream item via the factory; only Summary and StreamItem results
        // are kept, anything else is dropped.
        for (StreamItemModel m : streamModel.streamItems) {
            StreamItemBase item = StreamItemFactory.createStreamItem(m);
            if (item instanceof Summary) {
                Summary s = (Summary)item;
                prefetchImage(context, s);
                // A summary goes into the list as an object, while its child stream items are only
                // cached by ID and never appear as rows of their own.
                data.add(s);
                // add the summary's child items to the cache as well; they have IDs
                for (StreamItemBase sisi : s.streamItems) {
                    if (sisi instanceof StreamItem) {
                        StreamItem si = (StreamItem)sisi;
                        prefetchImage(context, si);
                        sCache.addStreamItem(si.id, si);
                    }
                }
            } else if (item instanceof StreamItem) {
                StreamItem si = (StreamItem)item;
                prefetchImage(context, si);
                sCache.addStreamItem(si.id, si);
                // The row holds only the ID; the item itself is reachable through the cache entry
                // added just above.
                data.add(si.id); //keep list of "live" items
                //now add the checkin's activities
                if (si instanceof Checkin) {
                    Checkin c = (Checkin)si;
                    for (StreamItemBase sisi : c.activities) {
                        if (sisi instanceof StreamItem) {
                            StreamItem sic = (StreamItem)sisi;
                            sCache.addStreamItem(sic.id, sic);
                        }
                    }
                }
            }
        }
    }

    /**
     * Update the content loaded.
     */
    private void reload() {
        // Without a parent there is nowhere to show progress, so a refresh before initialize()
        // does nothing.
        if (streamViewParent != null) {
            loading = true;
            streamViewParent.showProgressBar(true);
            // The calls between beginBatch and endBatch pass null handlers; the endBatch handler
            // reads their responses by index in call order: 0 stream, 1 in-stream prompts, 2
            // announcements, 3 synced-activity count.
            VelteVoAPI.sharedAPI().beginBatch();
            if (syncedActivityStream)
                VelteVoAPI.sharedAPI().getSyncedActivities(getContext(), null);
            else {
                VelteVoAPI.sharedAPI().refreshStream(getContext(), false, personId, includeFriends, nextDay, 0, isBusiness, null);
                VelteVoAPI.sharedAPI().getUserActionPrompts(getContext(), null);
                VelteVoAPI.sharedAPI().getAnnouncementPrompts(getContext(), null);
                VelteVoAPI.sharedAPI().getSyncedActivityCount(getContext(), null);
            }
            VelteVoAPI.sharedAPI().endBatch(getContext(), new VelteVoAPI.BatchRequestHandler() {
                public void onSuccess(final String[] responses) {
                    streamViewParent.showProgressBar(false);
                    // The scroll listener is installed only after a successful load, so paging
                    // cannot start before there is an adapter and a cursor.
                    setOnScrollListener(new AbsListView.OnScrollListener() {
                        public void onScrollStateChanged(AbsListView absListView, int i) {
                        }

                        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            headerDate = StreamUtil.handleOnScrollForDateHeader(StreamView.this, streamAdapter, streamViewParent, headerDate, firstVisibleItem);

                            // Paging starts when the last visible row is within 15 of the end:
                            // with 40 rows, first visible 20 and 6 visible, 26 >= 25 triggers
                            // loadMore.
                            if (!loading && firstVisibleItem + visibleItemCount >= totalItemCount - 15) {
                                Log.d("DEBUG", "STREAM SCROLL START " + firstVisibleItem + " visible " + visibleItemCount + " total " + totalItemCount);
                                loadCount = 15;
                                loadMore();
                            }
                        }
                    });
                    // Old rows and cached items stay on screen while the request runs and are
                    // dropped here, right before the new adapter is built.
                    clear();
                    List<UserActionPromptModel> userActionPromptData = null;
                    List<View> headerViews = null;
                    // A single response means only the synced-activities request ran, so the
                    // responses at indexes 1 to 3 do not exist.
                    if (responses.length != 1 && !syncedActivityStream) {
                        headerViews = streamViewParent.getHeaderViews(!includeFriends);
                        try {
                            ObjectMapper objectMapper = new ObjectMapper();
                            UserActionPromptModel announcements[] = objectMapper.readValue(responses[2], UserActionPromptModel[].class);
                            UserActionPromptModel inStreamPrompts[] = objectMapper.readValue(responses[1], UserActionPromptModel[].class);
                            // Prompts are only used on the friends stream inside a BaseFragment:
                            // hints from the in-stream prompt response become list rows, popups
                            // from the announcements become dialogs.
                            if (includeFriends && streamViewParent instanceof BaseFragment) {
                                userActionPromptData = Prompts.getPrompts(inStreamPrompts, UserActionPrompt.MessageLocationActivityStream, UserActionPrompt.MessageTypeHint);
                                userMessages = Prompts.getPrompts(announcements, UserActionPrompt.MessageLocationActivityStream, UserActionPrompt.MessageTypePopup);
                                showUserMessage(); // will only throw a prompt if there is something in userMessages
                            }
                        } catch (IOException ex) {
                            Log.e("VelteVo", "Error parsing UserActionPrompts json in StreamView: " + ex.getMessage());
                        }

                        // The synced-activity count header is added only on the signed-in user's
                        // own stream and only when Count is non-zero; the cast below requires the
                        // parent to be a BaseFragment.
                        if (isMyStream()) {
                            try {
                                JSONObject json = new JSONObject(responses[3]);
                                if (json.optInt("Count", 0) != 0) {
                                    // Guards against a null header list from getHeaderViews so
                                    // this header still has somewhere to go.
                                    if (headerViews == null)
                                        headerViews = new ArrayList<View>();
                                    final Activity act = ((BaseFragment)streamViewParent).getActivity();
                                    // No layout is inflated when the fragment has no activity.
                                    if (act != null) {
                                        final View v = act.getLayoutInflater().inflate(R.layout.stream_synced_activity_count, null);
                                        String msg = String.format (getResources().getString(R.string.n_synced_activities), json.optInt("Count", 0));
                                        ((TextView)v.findViewById(R.id.lblSyncCount)) .setText (msg);
                                        headerViews.add(v);
                                        v.setOnClickListener(new OnClickListener() {
                                            public void onClick(View view) {
                                                // Tapping the header removes it from the list and
                                                // opens the synced-activities screen.
                                                streamAdapter.removeObject(view);
                                                Intent i = Router.getIntentForRoute("/synced_activities");
                                                act.startActivity(i);
                                            }
                                        });
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // A new adapter is made on every reload, sharing streamObjects, with the
                    // headers built above or null in synced mode.
                    streamAdapter = new StreamAdapter(streamObjects, headerViews);
                    setAdapter(streamAdapter);
                    // Only the stream response goes to gotStreamData, together with the hint
                    // prompts to splice in.
                    gotStreamData(responses[0], userActionPromptData);
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    loading = false;
                    // Fetches the next page straight away when the response carried a cursor, so
                    // the list grows past the first page without waiting for a scroll.
                    loadMore();
                }

                // On failure the old rows stay, since clear() runs only on success.
                public void onFailure(Throwable t, String response) {
                    streamViewParent.showProgressBar(false);
                    loading = false;
                    if (t.getMessage() != null) Log.e("VelteVo", t.getMessage());
                    if (refreshLayout != null)
                        refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Called once the HTTP data has loaded; populates the stream cache and adapter.
     *
     * @param data            a JSON String
     * @param userActionModel
     */
    private void gotStreamData(String data, List<UserActionPromptModel> userActionModel) {
        if (data != null) {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                // nextDate is copied whatever its value, so a page without one ends paging.
                StreamModel streamModel = objectMapper.readValue(data, StreamModel.class);
                nextDay = streamModel.nextDate;
                // Index where this page's entries start; the adapter is told to add from here.
                // After a reload it is 0, since clear() emptied the list.
                int oldSize = streamObjects.size();
                populateStreamCacheFromStreamModel(getContext(), streamModel, streamObjects);
                // Closing a prompt removes its row from the adapter.
                UserActionPrompt.Listener uapListener = new UserActionPrompt.Listener() {
                    public void onClose(UserActionPrompt p) {
                        streamAdapter.removeObject(p);
                    }
                };
                if (userActionModel != null) {
                    // Prompts go at indexes 0, 3, 6 and so on of the growing list, leaving two
                    // stream entries between them: rows [a, b, c, d] with two prompts become [P1,
                    // a, b, P2, c, d]. A position past the end appends instead.
                    int insertPos = 0;
                    for (UserActionPromptModel uapm : userActionModel) {
                        Activity activity = ((BaseFragment)streamViewParent).getActivity();
                        // If the fragment has lost its activity the method returns here, before
                        // the adapter hears of the new rows.
                        if (activity == null) return;
                        UserActionPrompt p = UserActionPrompt.Create(activity.getLayoutInflater(), (MainActivity)activity, uapm);
                        // When Create yields no view the slot is not used and insertPos stays put.
                        if (p != null) {
                            if (insertPos < streamObjects.size())
                                streamObjects.add(insertPos, p);
                            else
                                streamObjects.add(p);
                            p.setListener(uapListener);
                            insertPos += 3; //batches of 3 between announcements
                        }
                    }
                }
                Log.d("DEBUG", "Stream size old " + oldSize + " new Size " + streamObjects.size());
                // The adapter receives the whole list with the index of the first new entry.
                streamAdapter.addObjects(streamObjects, oldSize);
            } catch (IOException e) {
                if (e.getMessage() != null) Log.e("VelteVo", e.getMessage());
            }
            // Reached also after a parse error, so scrolling can retry; with null data the flag is
            // left as it was.
            loading = false;
        }
    }

    /**
     * Start pre-fetching the image for a streamItem, if appropriate
     *
     * @param context
     * @param sib
     */
    private static void prefetchImage(Context context, StreamItemBase sib) {
        String URL = "";
        // Type 2 is read as a StatusUpdate and type 1 as an Activity; other types prefetch
        // nothing.
        if (sib.type == 2) {
            URL = ((StatusUpdate)sib).imageUrl;
        } else if (sib.type == 1) {
            URL = ((org.veltevo.veltevo2.streamCache.Activity)sib).imageUrl;
        }
        if (URL != null && (!URL.isEmpty())) {
            // fetch() with no target only downloads the image into Picasso's cache, ready for when
            // the row is drawn.
            Picasso.with(context).load(URL).fetch();
        }
    }

    /**
     * Clear all existing stream data if any and fetch new data.  Does nothing if
     * there is no current fragment.
     */
    public void refresh() {
        // Dropping the cursor makes reload request the first page rather than the next one.
        nextDay = null;
        reload();
    }

    public void refresh (final EMSwipeRefreshLayout refresher) {
        // Kept so both reload callbacks can stop this spinner.
        refreshLayout = refresher;
        refresh();
    }

    /**
     * Remove all existing data, if any.
     */
    private void clear() {
        // The adapter is detached before the list and cache are emptied beneath it.
        setAdapter(null);

        // Cached items go with the rows, since rows hold only their IDs.
        StreamCacheManager.get().clear();
        streamObjects.clear();
    }

    /**
     * Delegate sends data modified messages here.
     *
     * @param sourceAPI     API that data was modified in
     * @param sourceClassId classId that was modified
     * @param action        action performed
     * @param objectId      ID of object in classId that was modified
     */
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {
        // Deletes, new objects and updates all reload the whole stream; any other action leaves
        // the view as it is.
        if (action.equalsIgnoreCase("delete")) {
            refresh();
        } else if (action.equalsIgnoreCase("new")) {
            refresh();
        } else if (action.equalsIgnoreCase("update")) {
            refresh();
        }
    }

    /**
     * Sets the currently selected item to the item with the given ID
     *
     * @param itemId the ID of the item to select
     */
    public void navigateToStreamItem(String itemId) {
        // Row positions are offset by one for a header; every entry, prompts included, counts
        // toward the position, and each matching ID calls setSelection, so the last match wins.
        // Only String entries can match.
        int i = 1; // skip 1 for the header
        for (Object object : streamObjects) {
            if (object instanceof String && object.equals(itemId))
                setSelection(i);
            i++;
        }
    }

    public void showUserMessage() {
        // An open dialog is closed first; its dismiss listener is cleared so dismissing it here
        // does not run that listener.
        if (curPrompt != null) {
            AlertDialog tmp = curPrompt;
            curPrompt = null;
            tmp.setOnDismissListener(null);
            tmp.dismiss();
        }
        // Each call shows the front message and removes it from the queue; a null or empty queue
        // shows nothing.
        if (userMessages != null && !userMessages.isEmpty()) {
            final MainActivity mainActivity = (MainActivity) ((BaseFragment) streamViewParent).getActivity();
            curPrompt = Prompts.showPrompt(mainActivity,  userMessages.remove(0), R.layout.popup_message, false, new Prompts.PromptHandler() {
                public void onComplete(Prompts.PromptStepCompletion completion, String action) {
                    // An empty action means the dialog was simply closed, so the next queued
                    // message is shown; any other action closes the dialog and navigates to that
                    // route, leaving the rest of the queue unshown.
                    if (action == null || action.isEmpty())
                        showUserMessage(); // recurse to see if there are more to show.
                    else {
                        if (curPrompt != null) {
                            AlertDialog tmp = curPrompt;
                            curPrompt = null;
                            tmp.setOnDismissListener(null);
                            tmp.dismiss();
                        }
                        mainActivity.navigateToRoute(action);
                    }
                }
            });
        }
    }

}
