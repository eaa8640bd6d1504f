/*
 * Builds and starts profile-related intents through Router. It chooses between the signed-in
 * user's own route and a parameterised route by comparing the target ID with MainActivity.person.
 * Both paths add FLAG_ACTIVITY_NEW_TASK and a person_id extra, so the target screen can read the
 * ID from extras whichever intent Router produced.
 */
package org.veltevo.veltevo2.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.HashMap;

import org.veltevo.veltevo2.Router;
import org.veltevo.veltevo2.activities.MainActivity;

public class NavigationHelper {
    /**
     * Starts a route as defined in the Router configuration
     */
    @SuppressWarnings("unused")
    public static void startRoute(final Context context, final String route) {
        context.startActivity(Router.getIntentForRoute(route));
    }

    /**
     * Injects the current person's ID into the intent for the given route
     */
    public static Intent injectPersonId(final Context context, String route) {
        // Reads the signed-in person from MainActivity's static field, so that field must be set
        // before this is called.
        String personId = MainActivity.person.getPersonId();

        return injectPersonId(context, personId, route);
    }

    /**
     * Injects the person ID into the intent for the given route
     */
    public static Intent injectPersonId(final Context context, final String personId, final String route) {
        Intent i;

        // A matching ID keeps the route as given. Any other ID, including null, is passed to
        // Router as the person_id parameter.
        if (MainActivity.person.getPersonId() != null && MainActivity.person.getPersonId().equals(personId)) {
            i = Router.getIntentForRoute(route);
        } else {
            i = Router.getIntentFromTemplateWithParams(route, new HashMap<String, String>() {{
                put("person_id", personId);
            }});
        }

        // NEW_TASK lets the intent be started from a context that is not an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("person_id", personId);

        return i;
    }

    /**
     * Listens for a profile to be clicked, and transitions to the profile view
     */
    public static void viewUserProfile(View view,  final String personId) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToUserProfile(view.getContext(), personId);
            }
        });
    }

    public static void navigateToUserProfile(Context ctx, final String personId) {
        Intent i;
        if (MainActivity.person.getPersonId() != null && MainActivity.person.getPersonId().equals(personId)) {
            i = Router.getIntentForRoute("/me");
        } else {
            i = Router.getIntentFromTemplateWithParams("/persons/:personId", new HashMap<String, String>() {{
                put("person_id", personId);
            }});
        }
        // The intent is started only if Router returned one.
        if (i != null) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("person_id", personId);
            ctx.startActivity(i);
        }
    }
}
