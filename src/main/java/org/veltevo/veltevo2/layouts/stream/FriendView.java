/*
 * Renders a follow event as one sentence, the follower's name followed by the description, in
 * which the follower's name and the tail of the text can be tapped to open each person's profile,
 * and shows both avatars tied to their profiles. The data constructor stores the friendship,
 * inflates the layout, then calls refreshView.
 */
package org.veltevo.veltevo2.layouts.stream;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.streamCache.Friendship;
import org.veltevo.veltevo2.util.NavigationHelper;

public class FriendView extends BaseStreamView {
    private Friendship friend;

    public FriendView(Context context) {
        super(context);
    }

    public FriendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FriendView(Context context, Friendship friend) {
        this(context);
        this.friend = friend;
        inflate(context, R.layout.stream_friend_view, this);
        refreshView();
    }

    public void refreshView()
    {
        CircleImage profile = (CircleImage)findViewById(R.id.profile_image);
        profile.setImageUrl(friend.avatarUrl, R.drawable.unknown_avatar);
        NavigationHelper.viewUserProfile(profile, friend.personId);

        TextView desc = (TextView)findViewById(R.id.desc);
        // The text is the follower's name, one space, then the description; the spans below rely
        // on this layout.
        String fullDesc = friend.personName + " " + friend.description;
        desc.setText(fullDesc);
        SpannableString value = new SpannableString(fullDesc);

        // Overriding updateDrawState with only a color draws the tappable name in black, with no
        // other link styling.
        value.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                NavigationHelper.navigateToUserProfile(getContext(), friend.personId);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.em_black));
            }
        }, 0, friend.personName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The second span starts past the name, the is_now_following string and one more
        // character: a name of length 3 and a string of length 16 give start 20, running to the
        // end of the text, and it opens the followed person's profile.
        int start = friend.personName.length() + getResources().getString(R.string.is_now_following).length();
        if (start >= 0) {
            start++;
            value.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    NavigationHelper.navigateToUserProfile(getContext(), friend.friendPersonId);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(getResources().getColor(R.color.em_black));
                }
            }, start, fullDesc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        desc.setLinksClickable(false);
        // LinkMovementMethod is what makes the clickable spans respond to taps on this text.
        desc.setMovementMethod(LinkMovementMethod.getInstance());
        desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // We do nothing.
            }
        });
        desc.setText(value);


        // The followed person's avatar falls back to the unknown-avatar drawable and is tied to
        // their id, not the follower's.
        CircleImage friendImage = (CircleImage)findViewById(R.id.friend_image);
        friendImage.setImageUrl(friend.friendAvatarUrl, R.drawable.unknown_avatar);
        NavigationHelper.viewUserProfile(friendImage, friend.friendPersonId);

    }
}
