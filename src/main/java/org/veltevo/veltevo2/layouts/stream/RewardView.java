/*
 * Renders one reward entry of the activity stream. The model constructor inflates
 * stream_reward_view into this view, and refreshView copies the reward's avatar, description,
 * author, time, optional photo, reward name and like and comment counts into its children.
 * refreshView can run again to re-render after the reward object has changed.
 */
package org.veltevo.veltevo2.layouts.stream;

import android.content.Context;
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
import org.veltevo.veltevo2.streamCache.Reward;
import org.veltevo.veltevo2.util.NavigationHelper;

public class RewardView extends BaseStreamView {

    /**
     * Model read by refreshView; only the two-argument constructor sets it, so the other
     * constructors leave nothing to render.
     */
    private Reward reward;

    public RewardView(Context context) {
        super(context);
    }

    public RewardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RewardView(Context context, Reward reward) {
        this(context);
        this.reward = reward;
        // Inflating with this as root attaches the layout's children here, and findViewById in
        // refreshView depends on that; both this step and the assignment above must come before
        // refreshView.
        LayoutInflater.from(context).inflate(R.layout.stream_reward_view, this);
        refreshView();
    }

    @Override public void refreshView() {
        CircleImage profile = (CircleImage)findViewById(R.id.profile_image);
        profile.setImageUrl(reward.avatarUrl, R.drawable.unknown_avatar);
        NavigationHelper.viewUserProfile(profile, reward.personId);

        TextView desc = (TextView)findViewById(R.id.desc);
        desc.setText(reward.description);

        TextView username = (TextView)findViewById(R.id.username);
        username.setText(reward.personName);

        TextView datetime = (TextView)findViewById(R.id.date_time);
        // The pattern gives the abbreviated month, a two-digit day, an unpadded 12-hour hour,
        // minutes and the AM/PM marker, in the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd h:mmaa");
        String ds = sdf.format(reward.date);
        datetime.setText("- " + ds);

        final ImageView photo = (ImageView)findViewById(R.id.photo);
        // A null or empty URL hides the photo with GONE so it takes no space. Otherwise Picasso
        // loads it, and only a successful load switches on adjustViewBounds so the view takes the
        // image's proportions; a failed load leaves the view unchanged.
        if (reward.imageUrl != null && reward.imageUrl.length() > 0) {
            Picasso.with(getContext())
                .load(reward.imageUrl)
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

        TextView comment = (TextView)findViewById(R.id.comment);
        if (reward.rewardName != null && reward.rewardName.length() > 0) {
            comment.setText(reward.rewardName);
        }
        else {
            comment.setVisibility(View.GONE);
        }

        String likestr;
        CheckBox likes = (CheckBox)findViewById(R.id.likes);
        // The label is picked by count: 1 uses one_like, above 1 formats n_likes with the number
        // (3 fills n_likes with 3), and 0 or less shows the plain like label. The check state
        // mirrors likedByMe, and the comment box below follows the same rules with commentedByMe.
        if (reward.likeCount == 1) {
            likestr = getResources().getString(R.string.one_like);
        }
        else if (reward.likeCount > 1) {
            likestr = String.format(getResources().getString(R.string.n_likes), reward.likeCount);
        }
        else {
            likestr = getResources().getString(R.string.like);
        }
        likes.setText(likestr);
        likes.setChecked(reward.likedByMe);

        String commentstr;
        if (reward.commentCount == 1) {
            commentstr = getResources().getString(R.string.one_comment);
        }
        else if (reward.commentCount > 1) {
            commentstr = String.format(getResources().getString(R.string.n_comments), reward.commentCount);
        }
        else {
            commentstr = getResources().getString(R.string.comment);
        }
        CheckBox comments = (CheckBox)findViewById(R.id.comments);
        comments.setText(commentstr);
        comments.setChecked(reward.commentedByMe);
    }

}
