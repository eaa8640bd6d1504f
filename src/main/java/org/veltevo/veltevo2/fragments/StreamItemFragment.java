/*
 * Shows one stream item in detail, with its likes and comments, and lets the user like, unlike,
 * comment and delete comments. Loading runs as a chain. obtainArgs reads the item and person ids
 * from the fragment arguments. refreshView fetches the item, builds and caches a StreamItemBase
 * from the parsed model, and starts getComments. When the comments arrive, setupView fills the
 * inflated details layout. Posting and deleting a comment call refreshView again on success, and
 * liking or unliking calls it after either outcome, so the screen is rebuilt from the server
 * rather than edited in place. The fields sib, itemId, personId and comments are shared state
 * filled by these callbacks, and setupView reads whatever they hold when it runs.
 */
package org.veltevo.veltevo2.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.DeleteCommentDialog;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.layouts.stream.StreamItemViewFactory;
import org.veltevo.veltevo2.models.CommentModel;
import org.veltevo.veltevo2.models.StreamItemModel;
import org.veltevo.veltevo2.streamCache.StreamCacheManager;
import org.veltevo.veltevo2.streamCache.StreamItem;
import org.veltevo.veltevo2.streamCache.StreamItemBase;
import org.veltevo.veltevo2.streamCache.StreamItemFactory;
import org.veltevo.veltevo2.util.CalendarUtil;
import org.veltevo.veltevo2.util.NavigationHelper;

public class StreamItemFragment extends BaseFragment {

    /**
     * Set from the loaded model and null until the first successful load; while it is null,
     * setupView hides the details view.
     */
    private StreamItemBase sib;
    private View details;
    /**
     * Comes from the arguments or, when those give none or an empty one, from the loaded model.
     */
    private String personId;
    private String itemId;
    /**
     * Replaced as a whole by each comments load; Arrays.asList makes it a fixed-size list.
     */
    private List<CommentModel> comments;
    /**
     * Looked up again in refreshView and setupView; postComment reads it to hide the keyboard.
     */
    private EditText commentText;

    public StreamItemFragment() {
        // intentionally left blank
    }

    public StreamItemBase getItemBase() {
        return sib;
    }

    public String getPersonId() {
        return personId;
    }

    public String getItemId() {
        return itemId;
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
    }

    /**
     * Reloads each time the fragment resumes. Because onCreateView also loads and runs before
     * onResume, a fresh fragment starts two loads.
     */
    @Override
    public void onResume() {
        super.onResume();
        obtainArgs();
        refreshView();
    }

    /**
     * Reads ids from the list extra first, then lets the named keys override them. For example,
     * extra_parameters ["a1", "p9"] plus objectId "b2" gives itemId b2 and personId p9. Missing
     * keys leave the fields as they were.
     */
    private void obtainArgs() {
        Bundle args = getArguments();
        if (args != null) {
            List<String> strings = args.getStringArrayList("extra_parameters");
            if (strings != null) {
                if (strings.size() > 0) {
                    this.itemId = strings.get(0);
                }
                if (strings.size() > 1) {
                    this.personId = strings.get(1);
                }
            }

            String s = args.getString("objectId");
            if (s != null) {
                this.itemId = s;
            }
            s = args.getString("person_id");
            if (s != null) {
                this.personId = s;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle saved) {
        // Inflating with a non-null root attaches the layout to that root and returns the root, so
        // details and view are the same object.
        LinearLayout view = new LinearLayout(getActivity());
        details = inflater.inflate(R.layout.stream_details_view, view);
        obtainArgs();
        refreshView();
        return view;
    }

    private void refreshView() {
        // The spinner started here is stopped by whichever callback ends the chain: the comments
        // response, a null model, a parse error or a failed load.
        showProgress(true);

        // Guarded because details is set only in onCreateView; clearing the field also empties the
        // box after a comment is posted.
        if (details != null) {
            commentText = (EditText) details.findViewById(R.id.edit_comment);
            if (commentText != null) {
                commentText.setText("");
            }
        }

        VelteVoAPI.sharedAPI().refreshStreamItem(getContext(), personId, itemId, new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    StreamItemModel model = mapper.readValue(response, StreamItemModel.class);
                    // When a model is parsed, the item is cached under its id, itemId is taken
                    // from the model and the comments load starts; setupView runs only after that
                    // load returns.
                    if (model != null) {
                        sib = StreamItemFactory
                                .createStreamItem(model);
                        StreamCacheManager.get().addStreamItem(model.id, sib);

                        itemId = model.id;
                        getComments();

                        // A person id from the arguments wins, and the model's is used only when
                        // none was given.
                        if (personId == null || personId.isEmpty()) {
                            personId = model.personId;
                        }

                        // Asks the host activity to rebuild its options menu now that the item is
                        // known; this is skipped when the fragment is detached.
                        if (getActivity() != null) {
                            getActivity().invalidateOptionsMenu();
                        }
                    } else {
                        // With no model, setupView runs with an empty list, and it hides the
                        // details view if sib is still null.
                        showProgress(false);

                        comments = new ArrayList<>();
                        setupView();
                    }

                } catch (IOException e) {
                    // A parse error only stops the spinner and logs, leaving the view as it was.
                    showProgress(false);
                    if (e.getMessage() != null) {
                        Log.e("VelteVo", e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, String response) {
                showProgress(false);
                // The toast appears only when the throwable has a message and the fragment still
                // has a context.
                if (t.getMessage() != null) {
                    Log.e("VelteVo", t.getMessage());
                    Context ctx = getContext();
                    if (ctx != null) {
                        Toast.makeText(ctx, "Item could not be loaded", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    /**
     * Fetches comments for the itemId that refreshView has just taken from the model. The spinner
     * stops before parsing, so a parse error leaves the previous comments and view in place.
     */
    private void getComments() {
        VelteVoAPI
                .sharedAPI()
                .refreshComments(getActivity(), this.itemId, new EMAPIResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        showProgress(false);
                        ObjectMapper mapper = new ObjectMapper();
                        try {
                            CommentModel[] models = mapper.readValue(
                                    response,
                                    CommentModel[].class);
                            comments = Arrays.asList(models);
                            setupView();
                        } catch (IOException e) {
                            if (e.getMessage() != null) {
                                Log.e("VelteVo", e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String response) {
                        showProgress(false);
                        if (t.getMessage() != null) {
                            Log.e("VelteVo", t.getMessage());
                        }
                    }
                });
    }

    /**
     * Rebuilds the details from sib and comments. Any StreamItemBase gets its content view, but
     * only a StreamItem also gets the profile link, likes, comment list and post button.
     */
    private void setupView() {
        if (sib == null) {
            if (details != null) {
                details.setVisibility(View.GONE);
            }
        } else {
            View streamItemView = StreamItemViewFactory.getViewForStreamItem(
                    getActivity(), sib, false);

            LinearLayout content = (LinearLayout) details
                    .findViewById(R.id.contents);
            // Cleared first because each reload calls this again; without it the item view would
            // be added a second time.
            content.removeAllViews();

            content.addView(streamItemView);

            if (sib instanceof StreamItem) {
                final StreamItem si = (StreamItem) sib;

                View profilePic = details.findViewById(R.id.profile_image);
                if (profilePic != null) {
                    NavigationHelper.viewUserProfile(profilePic, si.personId);
                }

                // Each rebuild sets a new listener, which replaces the previous one.
                CheckBox heart = (CheckBox) details.findViewById(R.id.likes);
                if (heart != null) {
                    // The checked state is not set here. Each toggle calls like or unlike, and the
                    // whole view reloads, which on failure puts the box back.
                    heart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            if (isChecked) {
                                like();
                            } else {
                                unlike();
                            }
                        }
                    });
                }

                setLikeText(si.likeCount);

                // The likes box is shown and opens the liked list only when there is at least one
                // like; with zero likes it is hidden.
                if (si.likeCount > 0) {
                    View forwardArrow = details.findViewById(R.id.more);
                    if (forwardArrow != null) {
                        forwardArrow.setVisibility(View.VISIBLE);
                    }

                    View likesBox = details.findViewById(R.id.likes_box);
                    likesBox.setVisibility(View.VISIBLE);
                    likesBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The route's intent carries the item id under objectId, the same key
                            // obtainArgs reads.
                            Intent intent = Router.getIntentForRoute("/liked_list");
                            intent.putExtra("objectId", si.id);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);
                        }
                    });
                } else {
                    View v = details.findViewById(R.id.likes_box);
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                }

                LinearLayout commentView = (LinearLayout) details
                        .findViewById(R.id.comments_container);
                if (commentView != null) {
                    // Old rows are removed on every rebuild. Rows are added only when the item
                    // reports a positive comment count, so a count of 0 shows no rows even if
                    // comments is non-empty.
                    commentView.removeAllViews();
                    if (si.commentCount > 0) {
                        commentView.setVisibility(View.VISIBLE);

                        if (comments != null) {
                            for (CommentModel c : comments) {
                                View v = getCommentView(commentView, c);
                                commentView.addView(v);
                            }
                        }
                    }
                }

                Button post = (Button) details.findViewById(R.id.post_button);
                commentText = (EditText) details.findViewById(R.id.edit_comment);

                post.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a zero-length entry is ignored; text of spaces alone is still
                        // posted.
                        if (!TextUtils.isEmpty(commentText.getText())) {
                            postComment(commentText.getText().toString());
                        }
                    }
                });
            }
        }
    }

    /**
     * Picks label resources by count. With 0, R.string.likes is formatted with 0 and the heart
     * gets R.string.like. With 1, both use R.string.one_like. With a larger count such as 5,
     * R.string.likes and R.string.n_likes are each formatted with 5. Nothing is set when the likes
     * text view is absent.
     */
    private void setLikeText(int likeCount) {
        TextView likeText = (TextView) details.findViewById(R.id.likes_text);
        CheckBox heart = (CheckBox) details.findViewById(R.id.likes);
        if (likeText != null) {
            if (likeCount == 0) {
                String s = getString(R.string.likes);
                likeText.setText(String.format(s, likeCount));
                heart.setText(R.string.like);
            } else if (likeCount == 1) {
                likeText.setText(R.string.one_like);
                heart.setText(R.string.one_like);
            } else {
                String s = getString(R.string.likes);
                likeText.setText(String.format(s, likeCount));
                s = getString(R.string.n_likes);
                heart.setText(String.format(s, likeCount));
            }
        }
    }

    /**
     * Inflates one comment row without attaching it, so that setupView can add it. The avatar
     * falls back to the unknown-avatar drawable and opens the comment author's profile when
     * tapped.
     */
    private View getCommentView(ViewGroup parent, final CommentModel cm) {
        View comment = LayoutInflater.from(getActivity()).inflate(
                R.layout.stream_comment, parent, false);

        CircleImage avatar = ((CircleImage) comment
                .findViewById(R.id.comment_avatar_url));

        avatar.setImageUrl(cm.getAvatarUrl(),
                R.drawable.unknown_avatar);
        NavigationHelper.viewUserProfile(avatar, cm.getPersonId());

        TextView username = (TextView) comment.findViewById(R.id.username);
        username.setVisibility(View.VISIBLE);
        username.setText(cm.getPersonName());

        TextView cmComm = (TextView) comment.findViewById(R.id.comment_comment);
        // The text is parsed as HTML and given LinkMovementMethod so that links in it respond to
        // taps.
        Spanned span = Html.fromHtml(cm.getLinkifiedText());
        cmComm.setText(span);
        cmComm.setMovementMethod(LinkMovementMethod.getInstance());

        // Date and time are set only for the parts the split returns; a null result leaves both
        // fields as the layout has them.
        String[] dateAndTime = CalendarUtil.splitServerDateToDateAndTime(cm
                .getDate());
        if (dateAndTime != null) {
            TextView cmDate = (TextView) comment.findViewById(R.id.comment_date);
            if (dateAndTime.length > 0) {
                cmDate.setText(dateAndTime[0]);
            }

            TextView cmTime = (TextView) comment.findViewById(R.id.comment_time);
            if (dateAndTime.length > 1) {
                cmTime.setText(dateAndTime[1]);
            }
        }

        LinearLayout dataHolder = (LinearLayout) comment
                .findViewById(R.id.data_holder);
        dataHolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The delete dialog opens only when the comment's person id equals the item's
                // person id; for any other comment, the tap does nothing.
                if (sib instanceof StreamItem) {
                    StreamItem si = (StreamItem) sib;
                    if (cm.getPersonId().equals(si.personId)) {
                        DeleteCommentDialog dialog = new DeleteCommentDialog(getActivity());
                        dialog.addOnOptionListener(new DeleteCommentDialog.OnOptionListener() {
                            @Override
                            public void onOptionSelected(DeleteCommentDialog.Options opt) {
                                if (opt == DeleteCommentDialog.Options.DELETE) {
                                    deleteComment(cm.getCommentId());
                                }
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });

        comment.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return comment;
    }

    /**
     * On success the view reloads, which also clears the comment box, and the soft keyboard is
     * hidden using the comment field's window token. A failure only stops the spinner, so the
     * typed text stays.
     */
    private void postComment(String comment) {
        showProgress(true);
        VelteVoAPI.sharedAPI().postComment(getContext(), itemId, comment, new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                showProgress(false);
                refreshView();

                if (getActivity() != null) {
                    InputMethodManager iim = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    iim.hideSoftInputFromWindow(commentText.getWindowToken(),0);
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                super.onFailure(e, response);

                showProgress(false);
            }
        });
    }

    /**
     * Shows no spinner and reloads only on success; after a failed delete, the row stays on
     * screen.
     */
    private void deleteComment(String commentId) {
        VelteVoAPI.sharedAPI().deleteComment(getContext(), commentId, new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                refreshView();
            }

            @Override
            public void onFailure(Throwable e, String response) {
                super.onFailure(e, response);
            }
        });
    }

    /**
     * There is no optimistic update. The like count changes only after a reload, which also
     * puts the box back when the request fails.
     */
    private void like() {
        VelteVoAPI.sharedAPI().postLike(getContext(), itemId, new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                refreshView();
            }

            @Override
            public void onFailure(Throwable e, String response) {
                super.onFailure(e, response);
                refreshView();
            }
        });
    }

    /**
     * Follows the same pattern as like but sends the delete request; the view reloads whether the
     * request succeeds or fails.
     */
    private void unlike() {
        VelteVoAPI.sharedAPI().deleteLike(getContext(), itemId, new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                refreshView();
            }

            @Override
            public void onFailure(Throwable e, String response) {
                super.onFailure(e, response);
                refreshView();
            }
        });
    }

    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action,
                                   String objectId) {
        // do nothing
    }
}
