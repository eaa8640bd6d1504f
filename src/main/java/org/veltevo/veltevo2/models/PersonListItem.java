/*
 * Binds one person from a JSON list into a row view. Public fields receive capitalised keys from
 * Jackson. PopulateView writes the avatar, name, city and tagline into the row and sets up its
 * follow or unblock controls. The showUnblock flag chooses between the blocked and normal layouts.
 * Clicks call the shared VelteVoAPI and update this item and the row at once, without waiting for
 * a response.
 */
package org.veltevo.veltevo2.models;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.MainActivity;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.DialogGeneric;
import org.veltevo.veltevo2.layouts.CircleImage;
import org.veltevo.veltevo2.util.DrawingUtils;
import org.veltevo.veltevo2.util.NavigationHelper;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PersonListItem {
    public String PersonId;
    public String FullName;
    public String AvatarLink;
    public String City;
    public String TagLine;
    public String ProfileLink;
    public boolean IsPrivate;
    public boolean IsCoworker;
    public boolean IsFollower;
    public boolean AmIFollowing;
    public boolean showUnblock = false; // used as flag when person is previously blocked.



    /*---- Constructors -----*/
    public PersonListItem() {

    }

    /*---- View Populators ----*/
    public void PopulateView(final Context context, final View view) {
        // Set the avatar
        final CircleImage avatar = (CircleImage)view.findViewById(R.id.avatar);
        // The row layout must contain avatar, name, location, bio, follow, following, isprivate
        // and btnUnblock, because each is used without a null check. Only avatar_mini_overlay may
        // be missing.
        avatar.setImageUrl(AvatarLink, R.drawable.unknown_avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.navigateToUserProfile(context,PersonId);
            }
        });

        // The coworker overlay is optional in the layout, and this code makes it visible only for
        // coworkers.
        if (IsCoworker) {
            ImageView imgAvatarMini = (ImageView) view.findViewById(R.id.avatar_mini_overlay);
            if (imgAvatarMini != null) {
                imgAvatarMini.setImageResource(R.drawable.connect__employer);
                imgAvatarMini.setVisibility(View.VISIBLE);
            }
        }

        // Set the name
        final TextView name = (TextView)view.findViewById(R.id.name);
        name.setText(FullName);

        // Set the city
        TextView location = (TextView)view.findViewById(R.id.location);
        location.setText(City);
        // Bottom padding becomes 10 dp converted to pixels for the screen density. The other three
        // sides keep their current padding.
        location.setPadding(location.getPaddingLeft(), location.getPaddingTop(), location.getPaddingRight(), DrawingUtils.dpToPx(context, 10));

        // Set the tagline
        TextView bio = (TextView)view.findViewById(R.id.bio);
        // A null or empty tagline hides the bio with GONE, so it takes no space; otherwise the bio
        // is shown.
        if(TagLine == null || TagLine.isEmpty())
            bio.setVisibility(View.GONE);
        else {
            bio.setText(TagLine);
            bio.setVisibility(View.VISIBLE);
        }
        
        // Set the Follow button
        final Button follow = (Button) view.findViewById(R.id.follow);
        final TextView following = (TextView) view.findViewById(R.id.following);
        final TextView isprivate = (TextView) view.findViewById(R.id.isprivate);
        final Button btnUnblock =  (Button) view.findViewById(R.id.btnUnblock);

        // A blocked row only sets up the unblock button and hides follow. following and isprivate
        // are left as they are.
        if (showUnblock) {
            btnUnblock.setVisibility(View.VISIBLE);
            follow.setVisibility(View.INVISIBLE);
            btnUnblock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -- construct Dialog --
                   final DialogGeneric dlg = new DialogGeneric(context);
                    String msg= context.getString(R.string.unblock_prompt);
                    // The unblock_prompt string is a format pattern that receives FullName.
                    msg = String.format(msg,FullName);
                    dlg.setMessage(msg);
                    String yes =  context.getString(R.string.yes);
                    String no = context.getString(R.string.no);
                    dlg.setPositiveButton(yes,new View.OnClickListener() {
                        @Override
                        public void onClick(View clickedview) {
                            // Clearing the flag before PopulateView makes the redraw take the
                            // normal branch, which hides unblock and shows the follow state. The
                            // response handler overrides nothing, so the row changes whatever the
                            // request returns.
                            showUnblock = false;
                            VelteVoAPI.sharedAPI().unblockPerson(context, PersonId, new EMAPIResponseHandler() {});
                            // Detaching the listener stops a second tap on this dialog button from
                            // repeating the unblock.
                            clickedview.setOnClickListener(null);
                            PopulateView(context, view);
                            dlg.dismiss();
                        }
                    });
                    dlg.setNegativeButton(no, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dlg.dismiss();
                        }
                    });
                    dlg.show();
                }
            });
        }
        else {
            // Worked cases: following a private person shows following and hides isprivate. Not
            // following a private person shows isprivate and hides following. When neither flag is
            // set, both are hidden.
            btnUnblock.setVisibility(View.INVISIBLE);
            following.setVisibility(this.AmIFollowing?View.VISIBLE:View.INVISIBLE);
            isprivate.setVisibility((!this.AmIFollowing && this.IsPrivate)?View.VISIBLE:View.INVISIBLE);
            // If the person is private or already followed, don't display the follow button. Also don't display follow button if the person row is us
            if (this.IsPrivate || this.AmIFollowing || (MainActivity.person!=null && PersonId.equalsIgnoreCase(MainActivity.person.getPersonId()))) {
                follow.setVisibility(View.INVISIBLE);
            } else {
                follow.setVisibility(View.VISIBLE);
                follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VelteVoAPI.sharedAPI().followPerson(context, PersonId, new EMAPIResponseHandler() {
                        });
                        // AmIFollowing is set right after the request is sent, so a later
                        // PopulateView shows the person as followed even if the request fails.
                        AmIFollowing = true;
                        // Removing the listener and hiding the button together stop a double tap
                        // from sending a second follow.
                        v.setOnClickListener(null);
                        v.setVisibility(View.INVISIBLE);
                        following.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }
}
