/*
 * Renders a badge stream entry: the earner's avatar tied to their profile, name, description,
 * timestamp, an optional badge image and text, and like and comment counters. The data constructor
 * stores the badge, inflates the layout, then calls refreshView, which copies the badge's fields
 * into the child views.
 */
package org.veltevo.veltevo2.layouts.stream;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.streamCache.Badge;
import org.veltevo.veltevo2.util.NavigationHelper;

public class BadgeView extends BaseStreamView {
    private Badge badge;

    public BadgeView(Context context) {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BadgeView(Context context, Badge badge) {
        this(context);
        this.badge = badge;
        inflate(context, R.layout.stream_badge_view, this);
        refreshView();
    }

    public void refreshView()
    {
        CircleImage profile = (CircleImage)findViewById(R.id.profile_image);
        profile.setImageUrl(badge.avatarUrl, R.drawable.unknown_avatar);
        NavigationHelper.viewUserProfile(profile, badge.personId);

        TextView desc = (TextView)findViewById(R.id.desc);
        desc.setText(badge.description);

        TextView username = (TextView)findViewById(R.id.username);
        username.setText(badge.personName);

        TextView datetime = (TextView)findViewById(R.id.date_time);
        // Produces a short month, day, 12-hour time and AM/PM marker, shown after a dash; the date
        // is formatted without a null check, so it must be set.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd h:mmaa");
        String ds = sdf.format(badge.date);
        datetime.setText("- " + ds);

        ImageView image = (ImageView)findViewById(R.id.image);
        // A null or empty URL hides the image view; otherwise Picasso loads the image
        // asynchronously into it.
        if (badge.imageUrl != null && badge.imageUrl.length() > 0)
        {
            Picasso.with(getContext()).load(badge.imageUrl).into(image);
        }
        else
        {
            image.setVisibility(View.GONE);
        }

        TextView comment = (TextView)findViewById(R.id.comment);
        // The badge's own text goes into the comment field, which is hidden when that text is null
        // or empty.
        if (badge.badgeDescription != null && badge.badgeDescription.length() > 0)
        {
            comment.setText(badge.badgeDescription);
        }
        else {
            comment.setVisibility(GONE);
        }


        CheckBox likes = (CheckBox)findViewById(R.id.likes);
        String likestr;
        // A count of 1 uses the singular string, above 1 the n_likes format, anything else the
        // plain Like label; comments follow the same rule below and both checkboxes mirror the
        // user's own like and comment.
        if (badge.likeCount == 1)
        {
            likestr = getResources().getString(R.string.one_like);
        }
        else if (badge.likeCount > 1)
        {
            likestr = String.format(getResources().getString(R.string.n_likes), badge.likeCount);
        }
        else
        {
            likestr = getResources().getString(R.string.like);
        }
        likes.setText(likestr);
        likes.setChecked(badge.likedByMe);

        String commentstr;
        if (badge.commentCount == 1)
        {
            commentstr = getResources().getString(R.string.one_comment);
        }
        else if (badge.commentCount > 1)
        {
            commentstr = String.format(getResources().getString(R.string.n_comments), badge.commentCount);
        }
        else
        {
            commentstr = getResources().getString(R.string.comment);
        }
        CheckBox comments = (CheckBox)findViewById(R.id.comments);
        comments.setText(commentstr);
        comments.setChecked(badge.commentedByMe);

    }
}
