/*
 * Lets the user search the memberships of one type and then add or remove one. The constructor
 * looks up the user's city id asynchronously. Every search sends the type, the city id and the
 * current search text, and each successful response to the newest search replaces the list
 * adapter. Tapping a row deletes the membership, adds the typed text or adds the chosen location,
 * and a successful call dismisses the dialog. A sequence counter keeps a slower, older search
 * response from replacing newer results.
 */
package org.veltevo.veltevo2.dialogs;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.adapters.MembershipAddAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.layouts.SearchEditText;
import org.veltevo.veltevo2.models.MembershipListModel;
import org.veltevo.veltevo2.models.Person;

public class MembershipAddDialog extends ModalDialog
{
    /**
     * type starts at 1: it is used as index type - 1 into suffix and is sent to the API as a
     * decimal string.
     */
    private final int type;
    /**
     * Entries from a string array resource; the title and the search hint both come from the entry
     * for this type.
     */
    private final String[] suffix;
    private ListView list;
    private SearchEditText search;
    private MembershipAddAdapter adapter;
    /**
     * Filled in by the refreshMe callback. If that has not happened when the view is built,
     * populateInnerView puts in the literal text "null" so searches can still run.
     */
    private String cityId;
    private int searchSeq;

    public MembershipAddDialog(final Context context, int type)
    {
        super(context);
        this.type = type;
        suffix = context.getResources().getStringArray(R.array.memberships_selection_titles);
        final VelteVoAPI api = VelteVoAPI.sharedAPI();
        // This request starts as soon as the dialog is constructed, usually before it is shown. If
        // the response arrives after the first search, later searches use the real city id. A
        // parse error leaves cityId unchanged.
        api.refreshMe(context, false, new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    Person person = mapper.readValue(response, Person.class);
                    MembershipAddDialog.this.cityId = person.getCityId();
                } catch (IOException ex) {
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
    }

    @Override
    public View populateInnerView(LayoutInflater inflater) {
        if (cityId == null)
        {
            cityId = "null";
        }

        back_img.setVisibility(View.GONE);
        // Only the label changes; the previous button still dismisses through the listener set in
        // ModalDialog.
        prev.setText(title.getResources().getString(R.string.modal_cancel));
        action.setVisibility(View.GONE);
        //Set Dialog Title From Dialog Type
        title.setText(getTitle(type));

        View child = inflater.inflate(R.layout.dialog_memberships_add, null);
        list = (ListView)child.findViewById(R.id.membership_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setItemsCanFocus(false);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Section title rows do nothing when tapped.
                if (!adapter.isTitlePosition(position))
                {
                    MembershipListModel model = adapter.getModel(position);
                    // A null model marks a special row: position 0 deletes this type's membership,
                    // and any other such row adds the typed search text as a free-text entry.
                    if (model == null) {
                        if (position == 0)
                            deleteMembership();
                        else
                            addDetailedMembershipData(search.getText().toString());
                    }
                    else {
                        addDetailedMembershipModel(model);
                    }

                    // Check the tapped item's CheckBox
                    ((CheckBox)view.findViewById(R.id.check)).setChecked(true);
                    // Set the highlight colour
                    view.setBackgroundColor(context.getResources().getColor(R.color.em_wolf_grey));
                }

            }
        });
        search = (SearchEditText)child.findViewById(R.id.membership_search);
        search.setHint(getHint(type));
        search.addSearchTextChangeListener(new SearchEditText.SearchTextChangeListener()
        {
            @Override
            public void onAfterTextChanged(String string)
            {
                searchMemberShips();
            }

            @Override
            public void onSearchTextClosed()
            {
                searchMemberShips();
            }
        });

        TextView foursquare = (TextView) child.findViewById(R.id.foursquare_icon);

        // If we are not on the venues screen, we don't want to show the data source
        if (type != 3) {
            foursquare.setVisibility(View.GONE);
        }

        //Initialise Adapter
        searchMemberShips();

        // Lets the search field take focus and show the soft keyboard.
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);



        return child;
    }

    private String getTitle(int type)
    {
        // Example: type 1 gives suffix[0]; a type below 1 or above the array length throws when
        // the array is indexed.
        return suffix[type - 1];
    }

    private String getHint(int type)
    {
        // The hint resource is a format string that gets the same entry as the title.
        return String.format(context.getString(R.string.memberships_search_hint), suffix[type - 1]);
    }

    private void deleteMembership()
    {
        // Deletes the membership of this type only; on success the dialog is dismissed, and on
        // failure the server's response text is shown as the message.
        VelteVoAPI.sharedAPI().deleteMembership(context, type+"", new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                MembershipAddDialog.this.dismiss();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                DialogGeneric generic = new DialogGeneric(MembershipAddDialog.this.context);
                generic.setMessage(content);
                generic.show();
            }
        });
    }

    private void addDetailedMembershipData(String nameEntered)
    {
        // Adds a free-text entry: the location id is sent as the literal text "null" and the name
        // is what the user typed.
        VelteVoAPI.sharedAPI().addDetailedMembershipData(context, type+"", "null", "2", nameEntered,
                new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                MembershipAddDialog.this.dismiss();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                DialogGeneric generic = new DialogGeneric(MembershipAddDialog.this.context);
                generic.setMessage(content);
                generic.show();
            }
        });
    }

    private void addDetailedMembershipModel(MembershipListModel model)
    {
        // Adds the picked location by its LocationId, with an empty name.
        VelteVoAPI.sharedAPI().addDetailedMembershipData(getContext(), type+"", model.LocationId, "2", "",
                new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                MembershipAddDialog.this.dismiss();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                DialogGeneric generic = new DialogGeneric(MembershipAddDialog.this.context);
                generic.setMessage(content);
                generic.show();
            }
        });
    }

    private void searchMemberShips()
    {
        // Runs on every text change and when the search is closed. A successful response to the
        // latest request replaces the whole adapter.
        final int seq = ++searchSeq;
        VelteVoAPI.sharedAPI().searchMembershipsWithCityId(context, type+"", cityId, search.getText().toString(), new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // Example: typing quickly sends requests 1 and 2; if response 1 arrives after
                // request 2 was sent, seq 1 does not equal searchSeq 2, so it is dropped and
                // cannot overwrite the newer results.
                if (seq != searchSeq) {
                    return;
                }
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    MembershipListModel[] model = mapper.readValue(response, MembershipListModel[].class);
                    // The adapter gets the search text and the zero-based type index; inflater
                    // here is the one ModalDialog created.
                    adapter = new MembershipAddAdapter(MembershipAddDialog.this.inflater, model, search.getText().toString(), type - 1);
                    list.setAdapter(adapter);
                } catch (IOException e) {
                    Log.e(getClass().getSimpleName(), " searchMemberShips --> " + e.toString());
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Failures are only logged, and the list keeps its previous adapter.
                Log.e(getClass().getSimpleName(), " searchMemberShips --> onFailure " + error.toString());
            }
        });
    }

}
