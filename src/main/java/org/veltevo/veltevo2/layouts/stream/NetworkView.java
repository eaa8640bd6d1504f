/*
 * Renders a network stream entry: the person's avatar tied to their profile, name, description, an
 * optional photo sized once loaded, network text, and like and comment counters. The data
 * constructor stores the item, inflates the layout, then calls refreshView to copy the fields into
 * the child views.
 */
package org.veltevo.veltevo2.layouts.stream;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.streamCache.Network;
import org.veltevo.veltevo2.util.NavigationHelper;

public class NetworkView extends BaseStreamView {
    private Network network;

    public NetworkView(Context context) {
        super(context);
    }

    public NetworkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NetworkView(Context context, Network network) {
        this(context);
        this.network = network;
        inflate(context, R.layout.stream_network_view, this);
        refreshView();
    }

    public void refreshView()
    {
        CircleImage profile = (CircleImage)findViewById(R.id.profile_image);
        // Unlike the other stream views here, no fallback drawable is passed for the avatar.
        profile.setImageUrl(network.avatarUrl);
        NavigationHelper.viewUserProfile(profile, network.personId);

        TextView desc = (TextView)findViewById(R.id.desc);
        desc.setText(network.description);

        TextView username = (TextView)findViewById(R.id.username);
        username.setText(network.personName);

        final ImageView photo = (ImageView)findViewById(R.id.photo);
        // The photo loads asynchronously and its bounds adjust only after a successful load; a
        // null or empty URL hides the photo.
        if (network.imageUrl != null && network.imageUrl.length() > 0)
        {
            Picasso.with(getContext()).load(network.imageUrl).into(photo, new Callback() {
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
        // The network text fills the comment field, which is hidden when that text is null or
        // empty.
        if (network.networkDescription != null && network.networkDescription.length() > 0)
        {
            comment.setText(network.networkDescription);
        }
        else {
            comment.setVisibility(GONE);
        }

        CheckBox likes = (CheckBox)findViewById(R.id.likes);
        String likestr;
        // One like uses the singular string, more than one formats the count into n_likes, and
        // zero or less shows the plain Like label; comments below follow the same rule.
        if (network.likeCount == 1)
        {
            likestr = getResources().getString(R.string.one_like);
        }
        else if (network.likeCount > 1)
        {
            likestr = String.format(getResources().getString(R.string.n_likes), network.likeCount);
        }
        else
        {
            likestr = getResources().getString(R.string.like);
        }
        likes.setText(likestr);
        // Both checkboxes are checked when the current user has liked or commented, respectively.
        likes.setChecked(network.likedByMe);

        String commentstr;
        if (network.commentCount == 1)
        {
            commentstr = getResources().getString(R.string.one_comment);
        }
        else if (network.commentCount > 1)
        {
            commentstr = String.format(getResources().getString(R.string.n_comments), network.commentCount);
        }
        else
        {
            commentstr = getResources().getString(R.string.comment);
        }
        CheckBox comments = (CheckBox)findViewById(R.id.comments);
        comments.setText(commentstr);
        comments.setChecked(network.commentedByMe);

    }
}
