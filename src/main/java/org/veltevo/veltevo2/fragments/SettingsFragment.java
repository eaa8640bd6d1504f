package org.veltevo.veltevo2.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.activities.BaseActivity;
import org.veltevo.veltevo2.activities.MainActivity;
import org.veltevo.veltevo2.activities.WebViewActivity;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.CancelAccountDialog;
import org.veltevo.veltevo2.dialogs.EditEmailDialog;
import org.veltevo.veltevo2.dialogs.EditEmailNotificationsDialog;
import org.veltevo.veltevo2.dialogs.EditPasswordDialog;
import org.veltevo.veltevo2.models.ScrollViewElements.DevOptions;
import org.veltevo.veltevo2.models.ScrollViewElements.NavigationScrollViewElement;
import org.veltevo.veltevo2.models.ScrollViewElements.SectionHeaderScrollViewElement;

/**
 * Builds the settings screen in code, one row per option, inside the inflated container.
 */
public class SettingsFragment extends BaseFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // Inflated without a parent; the rows are added in onViewCreated.
        return inflater.inflate(R.layout.fragment_settings, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.contentContainer);
        // If the layout has no contentContainer, no rows are added.
        if (ll != null) {
            // Rows appear in the order they are added: profile section, about section, then sign
            // out and any developer options.
            ll.addView(SectionHeaderScrollViewElement.Create(inflater, "YOUR PROFILE"));
            ll.addView(NavigationScrollViewElement.Create(inflater, "Edit your Profile", "", null).setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().startActivity(Router.getIntentForRoute("editprofile"));
                }
            }));
            ll.addView(NavigationScrollViewElement.Create(inflater, "Edit your Email Address", "", null).setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The clicked view is the row the listener was set on, so the cast holds and
                    // its context field is passed to the dialog.
                    EditEmailDialog dlg = new EditEmailDialog(((NavigationScrollViewElement) view).context, (BaseActivity) getActivity());
                    dlg.show();
                }
            }));
            ll.addView(NavigationScrollViewElement.Create(inflater, "Update Password", "", null).setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditPasswordDialog dlg = new EditPasswordDialog(((NavigationScrollViewElement) view).context);
                    dlg.show();
                }
            }));
            ll.addView(NavigationScrollViewElement.Create(inflater, "Blocked People", "", null).setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = Router.getIntentForRoute("/blockedPeople");
                    view.getContext().startActivity(intent);
                }
            }));
            ll.addView(NavigationScrollViewElement.Create(inflater, "Email Notifications", "", null).setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditEmailNotificationsDialog dlg = new EditEmailNotificationsDialog((BaseActivity) getActivity());
                    dlg.show();
                }
            }));
            ll.addView(SectionHeaderScrollViewElement.Create(inflater, "ABOUT VELTEVO"));
            ll.addView(NavigationScrollViewElement.Create(inflater, "Terms of Service", "", null).setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    // The page address and an empty title are passed as extras under the keys
                    // extra_path and extra_title.
                    intent.putExtra("extra_path", "https://veltevo.org/tos?render=ncr");
                    intent.putExtra("extra_title", "");
                    startActivity(intent);
                }
            }));
            ll.addView(NavigationScrollViewElement.Create(inflater, "Privacy Policy", "", null).setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("extra_path", "https://veltevo.org/privacy?render=ncr");
                    intent.putExtra("extra_title", "");
                    startActivity(intent);
                }
            }));
            ll.addView(NavigationScrollViewElement.Create(inflater, "FAQ", "", null).setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("extra_path", "https://veltevo.org/faq?render=ncr");
                    intent.putExtra("extra_title", "");
                    startActivity(intent);
                }
            }));
            ll.addView(NavigationScrollViewElement.Create(inflater, "Feedback & Support", "", null).setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = Router.getIntentForRoute("/settings/rate");
                    // FLAG_ACTIVITY_NEW_TASK starts the route's activity in a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            }));
            // Link rows take their address and their own layout instead of a click listener.
            ll.addView(NavigationScrollViewElement.CreateHTTP(inflater, "Like Us", "https://www.facebook.com/180011678675791", R.layout.scroll_element_fb));
            ll.addView(NavigationScrollViewElement.CreateHTTP(inflater, "Tweet Us", "https://www.twitter.com/VelteVo", R.layout.scroll_element_twitter));
            ll.addView(NavigationScrollViewElement.Create(inflater, "Cancel Account", "", null).setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CancelAccountDialog dlg = new CancelAccountDialog(((NavigationScrollViewElement) view).context, (BaseActivity) getActivity());
                    dlg.show();
                }
            }));

            // The sign-out row is kept in a variable and given its listener before being added.
            // Logout receives the current activity.
            NavigationScrollViewElement signoutelement = NavigationScrollViewElement.Create(inflater, "Sign Out", "", null);
            signoutelement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VelteVoAPI.sharedAPI().logout(getActivity());
                }
            });
            ll.addView(signoutelement);
            // Developer options appear only once a person is loaded and their beta level is at
            // least 5; a null person shows none.
            if (MainActivity.person != null) {
                if (MainActivity.person.getBetaLevel() >= 5) {
                    // The dev_options layout root must be a DevOptions view for this cast. Its
                    // activity is set before the view is added.
                    DevOptions devOptions = (DevOptions) inflater.inflate(R.layout.dev_options, null);
                    devOptions.activity = getActivity();
                    ll.addView(devOptions);
                }
            }
        }
    }

    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {

    }
}
