package org.veltevo.veltevo2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.models.GoalInviteFriendsModel;

/**
 * Invite list for a challenge goal. Friend.Status drives each row: 1 is not invited, 2 is invited,
 * and 3 and 4 are joined.
 */
public class GoalsFriendAdapter extends BaseAdapter {
    /**
     * Friends list
     */
    private final ArrayList<GoalInviteFriendsModel> friends = new ArrayList<GoalInviteFriendsModel>();

    /**
     * The layout inflater
     */
    private final LayoutInflater inflater;

    /**
     * The context.
     */
    private final Context context;

    /**
     * Creates a new friend adapter for the challenge goal activity.
     *
     * @param context The context.
     * @param model   The friends model.
     */
    public GoalsFriendAdapter(Context context, GoalInviteFriendsModel[] model) {
        // The array's entries are copied into the adapter's own list, so the row count stays fixed
        // at construction. A null array throws here.
        for (GoalInviteFriendsModel m : model) {
            this.friends.add(m);
        }

        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Called when a button is selected.
     */
    public void setSelected(int pos, String eventId) {
        // Update the status of the current one;
        final GoalInviteFriendsModel friend = friends.get(pos);

        // Only a not-invited friend (status 1) starts an invite. Tapping a row that is already
        // invited or joined sends no request.
        if (friend.Status == 1) {
            // Change the friend status.
            friend.Status = 2;
            // The row switches to "Invited" before the API call returns, so the label appears
            // without waiting for the network.
            this.notifyDataSetChanged();

            // Invite the person by calling the API.
            VelteVoAPI.sharedAPI().postChallengeInvite(context, "" + friend.PersonId, eventId, new EMAPIResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    super.onFailure(e, response);

                    // Failed to invite the person. Reset the status of the user.
                    friend.Status = 1;
                    GoalsFriendAdapter.this.notifyDataSetChanged();
                    // The status was reset to 1 just above, so a later tap can retry the invite.
                    // The toast names the friend whose invite failed.
                    Toast.makeText(context, "Failed to invite " + friend.Name, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_friend_invite_item, parent, false);
        }

        // The background is set on every bind, including recycled rows.
        convertView.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.em_light_grey));

        // Hook up the photo.
        CircleImage photo = (CircleImage) convertView.findViewById(R.id.photo);

        // Set the name.
        TextView name = (TextView) convertView.findViewById(R.id.name);
        final GoalInviteFriendsModel friend = friends.get(position);

        photo.setImageUrl(friend.AvatarLink, R.drawable.unknown_avatar);

        // Set the status label.
        TextView statusView = (TextView) convertView.findViewById(R.id.lblStatus);

        // Any status outside 1 to 4 leaves the label's visibility and text as the reused view last
        // had them.
        switch (friend.Status) {
            case 1:
                // Not invited yet, hide the label.
                statusView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                // Show invited text.
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("Invited");
                statusView.setTextColor(context.getResources().getColor(R.color.em_orange));
                break;
            case 3:
                // Show joined text.
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("Joined");
                statusView.setTextColor(context.getResources().getColor(R.color.em_blue));
                break;
            // Status 4 is shown exactly like status 3.
            case 4:
                // Show joined text.
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("Joined");
                statusView.setTextColor(context.getResources().getColor(R.color.em_blue));
                break;
        }

        name.setText(friend.Name);
        return convertView;
    }
}
