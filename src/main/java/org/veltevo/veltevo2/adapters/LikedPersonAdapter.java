/*
 * Lists people with an avatar, full name and follow button; tapping the row, the avatar or the
 * name opens that person's profile. The button is hidden for the signed-in person, shows a
 * disabled following state when AmIFollowing is set, and otherwise sends a follow request when
 * tapped. The people list is held as passed in, and a tap updates the flag on its item, so the
 * next build of that row shows the following state.
 */
package org.veltevo.veltevo2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.MainActivity;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.models.PersonListItem;
import org.veltevo.veltevo2.util.NavigationHelper;

public class LikedPersonAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    private final Context context;

    private final List<PersonListItem> people;
    public LikedPersonAdapter(LayoutInflater inflater, List<PersonListItem> people) {
        this.inflater = inflater;
        this.context = inflater.getContext();
        this.people = people;
    }

    @Override
    public int getCount() {
        return people.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final PersonListItem person = people.get(i);
        // Each row is built for its person, so a recycled row keeps nothing of another person.
        view = inflater.inflate(R.layout.liked_person_listing, viewGroup, false);
        NavigationHelper.viewUserProfile(view, person.PersonId);

        // Find essential views
        final CircleImage avatar = (CircleImage) view.findViewById(R.id.liked_avatar_url);
        NavigationHelper.viewUserProfile(avatar, person.PersonId);
        final Button follow = (Button) view.findViewById(R.id.follow);
        final TextView username = (TextView) view.findViewById(R.id.liked_username);
        NavigationHelper.viewUserProfile(username, person.PersonId);

        avatar.setImageUrl(person.AvatarLink, R.drawable.unknown_avatar);
        username.setText(person.FullName);

        // The signed-in person is read from MainActivity's static person, so it must be set before
        // any row is built.
        if (person.PersonId.equals(MainActivity.person.getPersonId())) {
            follow.setVisibility(View.GONE);
        } else if (person.AmIFollowing) {
            follow.setEnabled(false);
            follow.setTextColor(context.getResources().getColor(R.color.em_wolf_grey));
            follow.setText(context.getResources().getString(R.string.following));
            follow.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        } else {
            follow.setEnabled(true);
            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // follow the person
                    VelteVoAPI.sharedAPI().followPerson(context, person.PersonId, new EMAPIResponseHandler() {
                    });
                    // The flag and the button's look change as soon as the request is sent,
                    // without waiting for the response, because the handler passed to followPerson
                    // overrides nothing.
                    person.AmIFollowing = true;

                    // Here view is the clicked follow button, not the row, which is why the casts
                    // to Button hold; removing the listener keeps a second tap from sending
                    // another request.
                    view.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                    ((Button) view).setTextColor(context.getResources().getColor(R.color.em_wolf_grey));
                    ((Button) view).setText(context.getResources().getString(R.string.following));
                    // Remove the on click listener.
                    view.setOnClickListener(null);
                }
            });
        }

        return view;
    }
}
