/*
 * Builds the view for one stream entry by its numeric type code, then, for StreamItem entries,
 * wires the like check box to an optimistic toggle. The listener changes the item's count and flag
 * and the box text at once and sends a like or unlike request. A successful reply refreshes the
 * view; a failed one sets the box back through revertLike, whose tag tells the listener not to
 * send another request. Entries that match no type and are not StreamItems yield null.
 */
package org.veltevo.veltevo2.layouts.stream;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import org.veltevo.veltevo2.Application;
import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.streamCache.ActiveDay;
import org.veltevo.veltevo2.streamCache.Activity;
import org.veltevo.veltevo2.streamCache.Badge;
import org.veltevo.veltevo2.streamCache.Checkin;
import org.veltevo.veltevo2.streamCache.Friendship;
import org.veltevo.veltevo2.streamCache.Network;
import org.veltevo.veltevo2.streamCache.Reward;
import org.veltevo.veltevo2.streamCache.StatusUpdate;
import org.veltevo.veltevo2.streamCache.StreamItem;
import org.veltevo.veltevo2.streamCache.StreamItemBase;
import org.veltevo.veltevo2.streamCache.Summary;

public class StreamItemViewFactory {

    /**
     * The private constructor stops instances from being made; the class is used only through its
     * static methods.
     */
    private StreamItemViewFactory() {}

    /**
     * Precondition: each entry whose type code matches a branch must be an instance of the
     * subclass cast to there, or a ClassCastException follows. isGrouped reaches only CheckinView.
     * Unlisted types fall back to StatusUpdateView when the entry is a StreamItem.
     */
    public static View getViewForStreamItem(Context context, StreamItemBase sib, boolean isGrouped) {
        View v = null;

        if (sib.type == 26) {
            v = new SummaryCondensedView(context, (Summary)sib);
        }
        else if (sib.type == 25) {
            Summary sum = (Summary)sib;
            v = new SummaryView(context, sum);
        }
        else if (sib.type == 1 ||
            sib.type == 5 ||
            sib.type == 10)
        {
            Activity activity = (Activity)sib;
            v = new ActivityView(context, activity);
        }
        else if (sib.type == 11) {
            ActiveDay ad = (ActiveDay)sib;
            v = new ActiveDayView(context, ad);
        }
        else if (sib.type == 2 ||
            sib.type == 14 ||
            sib.type == 13 ||
            sib.type == 9)
        {
            StatusUpdate su = (StatusUpdate)sib;
            v = new StatusUpdateView(context, su);
        }
        else if (sib.type == 8) {
            Network net = (Network)sib;
            v = new NetworkView(context, net);
        }
        else if (sib.type == 6) {
            Reward reward = (Reward)sib;
            v = new RewardView(context, reward);
        }
        else if (sib.type == 7) {
            Badge badge = (Badge)sib;
            v = new BadgeView(context, badge);
        }
        else if (sib.type == 12) {
            Friendship f = (Friendship)sib;
            v = new FriendView(context, f);
        }
        else if (sib.type == 3) {
            Checkin ci = (Checkin)sib;
            v = new CheckinView(context, ci, isGrouped);
        }
        else if (sib instanceof StreamItem) {
            StreamItem si = (StreamItem)sib;
            v = new StatusUpdateView(context, si);
        }

        // v cannot be null here, because a StreamItem either matched a type branch or took the
        // fallback above. Views without a likes box are returned without a listener.
        if (sib instanceof StreamItem) {
            final StreamItem si = (StreamItem)sib;
            final View fv = v;
            final CheckBox heart = (CheckBox)v.findViewById(R.id.likes);
            if (heart != null) {
                heart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The count, flag and text change immediately, before the server answers.
                        // A failed request sets the box back, which restores the previous state.
                        boolean reverting = buttonView.getTag(R.id.likes) != null;
                        // Example: with likeCount 4, a user's check gives 5 and sends a like
                        // request. If that request fails, revertLike unchecks the box and this
                        // listener runs with the tag set. It brings the count back to 4 and clears
                        // likedByMe without sending unlike.
                        if (isChecked) {
                            si.likeCount++;
                            si.likedByMe = true;
                            if (!reverting) StreamItemViewFactory.like(fv, si.id);
                            setLikeText(heart, si.likeCount);
                        }
                        else {
                            si.likeCount--;
                            si.likedByMe = false;
                            if (!reverting) StreamItemViewFactory.unlike(fv, si.id);
                            setLikeText(heart, si.likeCount);
                        }
                    }
                });
            }
        }

        return v;
    }

    /**
     * A count of 0 shows like and 1 shows one_like. Any other value formats n_likes, read through
     * the application context's resources. A null box is ignored.
     */
    private static void setLikeText(CheckBox likeText, int likeCount) {
        if (likeText != null) {
            if (likeCount == 0) {
                likeText.setText(R.string.like);
            } else if (likeCount == 1) {
                likeText.setText(R.string.one_like);
            } else {
                String s = Application.getContext().getString(R.string.n_likes);
                likeText.setText(String.format(s, likeCount));
            }
        }
    }

    /**
     * Sets the like box back to the given state without sending a request, so the listener
     * restores the count, flag and text.
     */
    private static void revertLike(View v, boolean checked) {
        CheckBox heart = (CheckBox)v.findViewById(R.id.likes);
        if (heart != null) {
            // The tag is set only around setChecked, which calls the listener synchronously when
            // the state changes, so only that call sees the revert marker. Clearing it afterwards
            // lets later taps send requests again. If the box already holds the given state,
            // nothing fires.
            heart.setTag(R.id.likes, Boolean.TRUE);
            heart.setChecked(checked);
            heart.setTag(R.id.likes, null);
        }
    }

    /**
     * On success the view re-renders from the model that the listener already updated. onFailure
     * defers to the base handler and then unchecks the like box.
     */
    private static void like(final View v, String itemId) {
        EMAPIResponseHandler handler = new EMAPIResponseHandler() {
            @Override public void onSuccess(String content) {
                super.onSuccess(content);
                // Only BaseStreamView instances are refreshed; any other view keeps what the
                // listener already wrote.
                if (v instanceof BaseStreamView) {
                    ((BaseStreamView)v).refreshView();
                }
            }
            @Override public void onFailure(Throwable e, String content) {
                super.onFailure(e, content);
                // false unchecks the box, so the listener takes back the optimistic like.
                revertLike(v, false);
            }
        };
        VelteVoAPI.sharedAPI().postLike(v.getContext(), itemId, handler);
    }

    /**
     * Mirrors like: it sends deleteLike, and on failure re-checks the box so the listener restores
     * the count and likedByMe without another request.
     */
    private static void unlike(final View v, String itemId) {
        EMAPIResponseHandler handler = new EMAPIResponseHandler() {
            @Override public void onSuccess(String content) {
                super.onSuccess(content);
                if (v instanceof BaseStreamView) {
                    ((BaseStreamView)v).refreshView();
                }
            }
            @Override public void onFailure(Throwable e, String content) {
                super.onFailure(e, content);
                revertLike(v, true);
            }
        };
        VelteVoAPI.sharedAPI().deleteLike(v.getContext(), itemId, handler);
    }

}
