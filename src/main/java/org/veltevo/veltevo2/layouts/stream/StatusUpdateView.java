/*
 * Renders a status update in the activity stream. It is built either from a StatusUpdate or from a
 * generic StreamItem, whose display fields are first copied into a fresh StatusUpdate. Both model
 * constructors inflate stream_status_update_view into this view and then call refreshView, which
 * fills avatar, HTML description, author, time, optional photo and like and comment boxes from
 * that one model. That StatusUpdate is the only state the view reads, so changing it and calling
 * refreshView re-renders the entry.
 */
package org.veltevo.veltevo2.layouts.stream;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.streamCache.StatusUpdate;
import org.veltevo.veltevo2.streamCache.StreamItem;
import org.veltevo.veltevo2.util.NavigationHelper;

public class StatusUpdateView extends BaseStreamView {

    /**
     * Set by either model constructor before refreshView first runs; the plain constructors leave
     * it null.
     */
    private StatusUpdate statusUpdate;

    public StatusUpdateView(Context context) {
        super(context);
    }

    public StatusUpdateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StatusUpdateView(Context context, StatusUpdate statusUpdate) {
        this(context);
        this.statusUpdate = statusUpdate;
        LayoutInflater.from(context).inflate(R.layout.stream_status_update_view, this);
        refreshView();
    }

    /**
     * Lets entries without a dedicated view reuse this layout by giving refreshView a StatusUpdate
     * to read. Only the fields listed below carry over; the new object's other fields keep the
     * values a new StatusUpdate starts with.
     */
    public StatusUpdateView(Context context, StreamItem streamItem) {
        this(context);

        statusUpdate = new StatusUpdate();
        statusUpdate.id = streamItem.id;
        statusUpdate.description = streamItem.description;
        statusUpdate.personId = streamItem.personId;
        statusUpdate.personName = streamItem.personName;
        statusUpdate.avatarUrl = streamItem.avatarUrl;
        statusUpdate.imageUrl = streamItem.imageUrl;
        statusUpdate.imageHeight = streamItem.imageHeight;
        statusUpdate.imagePixelHeight = streamItem.imagePixelHeight;
        statusUpdate.imagePixelWidth = streamItem.imagePixelWidth;
        statusUpdate.likeCount = streamItem.likeCount;
        statusUpdate.commentCount = streamItem.commentCount;
        statusUpdate.likedByMe = streamItem.likedByMe;
        statusUpdate.commentedByMe = streamItem.commentedByMe;
        statusUpdate.networkId = streamItem.networkId;
        statusUpdate.networkIconUrl = streamItem.networkIconUrl;

        LayoutInflater.from(context).inflate(R.layout.stream_status_update_view, this);
        refreshView();
    }

    @Override public void refreshView() {
        CircleImage profileImage = (CircleImage)findViewById(R.id.profile_image);
        profileImage.setImageUrl(statusUpdate.avatarUrl, R.drawable.unknown_avatar);
        NavigationHelper.viewUserProfile(profileImage, statusUpdate.personId);

        TextView desc = (TextView)findViewById(R.id.desc);
        // The description is parsed as HTML, so tags become styled spans, and LinkMovementMethod
        // makes any links in it respond to taps.
        Spanned span = Html.fromHtml(statusUpdate.description);
        desc.setText(span);
        desc.setMovementMethod(LinkMovementMethod.getInstance());

        TextView username = (TextView)findViewById(R.id.username);
        username.setText(statusUpdate.personName);

        // Items of type 11 skip this block, which leaves the date_time text as the layout defines
        // it.
        if (statusUpdate.type != 11) {
            TextView datetime = (TextView)findViewById(R.id.date_time);
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd h:mmaa");
            String ds = sdf.format(statusUpdate.date);
            datetime.setText("- " + ds);
        }

        final ImageView photo = (ImageView)findViewById(R.id.photo);
        // A null or empty URL hides the photo with GONE. Otherwise Picasso loads it, and only a
        // successful load switches on adjustViewBounds so the view takes the image's proportions.
        if (statusUpdate.imageUrl != null && statusUpdate.imageUrl.length() > 0) {
            Picasso.with(getContext())
                .load(statusUpdate.imageUrl)
                .into(photo, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        photo.setAdjustViewBounds(true);
                    }
                    @Override
                    public void onError() {
                    }
                });
        }
        else {
            photo.setVisibility(View.GONE);
        }

        String likestr;
        CheckBox likes = (CheckBox)findViewById(R.id.likes);
        // Exactly 1 uses one_like, more than 1 formats n_likes with the count, and 0 or less falls
        // back to the plain like label.
        if (statusUpdate.likeCount == 1) {
            likestr = getResources().getString(R.string.one_like);
        }
        else if (statusUpdate.likeCount > 1) {
            likestr = String.format(getResources().getString(R.string.n_likes), statusUpdate.likeCount);
        }
        else {
            likestr = getResources().getString(R.string.like);
        }
        likes.setText(likestr);
        // The factory later attaches a listener to this same box; CompoundButton calls it only
        // when setChecked actually changes the state.
        likes.setChecked(statusUpdate.likedByMe);

        String commentstr;
        // The comment label follows the same count rules, and commentedByMe drives its check
        // state.
        if (statusUpdate.commentCount == 1) {
            commentstr = getResources().getString(R.string.one_comment);
        }
        else if (statusUpdate.commentCount > 1) {
            commentstr = String.format(getResources().getString(R.string.n_comments), statusUpdate.commentCount);
        }
        else {
            commentstr = getResources().getString(R.string.comment);
        }
        CheckBox comments = (CheckBox)findViewById(R.id.comments);
        comments.setText(commentstr);
        comments.setChecked(statusUpdate.commentedByMe);
    }

}
