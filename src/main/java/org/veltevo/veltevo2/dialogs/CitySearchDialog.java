/*
 * Live city lookup. Each edit of the city box sends the current text to searchCities, and the JSON
 * reply is parsed into City records and shown as tappable OptionElement rows. Replies can arrive
 * out of order, so latestTerm holds the newest text and a reply for any older term is dropped.
 * Tapping a row passes the city's name and id to the selection handler, or two empty strings for
 * the "No City" placeholder, and then closes the dialog. The list starts with only that
 * placeholder.
 */
package org.veltevo.veltevo2.dialogs;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.models.ScrollViewElements.OptionElement;

public class CitySearchDialog extends ModalDialog {

    private final Activity activity;
    /**
     * Kept from populateInnerView because rows are built again later inside network callbacks.
     */
    private LayoutInflater inflater;
    private CitySearchDialog.CitySearchSelectionHandler selectionHandler;
    /**
     * The text most recently typed, empty included. Each reply compares it with the term its
     * request carried.
     */
    private String latestTerm;

    public void setSelectionHandler(CitySearchDialog.CitySearchSelectionHandler selectionHandler) {
        this.selectionHandler = selectionHandler;
    }

    public interface CitySearchSelectionHandler {
        void onCitySelected(String cityName, String cityId);
    }

    public CitySearchDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void show() {
        super.show();

        // Force edit text to take focus.
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View populateInnerView(LayoutInflater inflater) {
        this.inflater = inflater;

        title.setText("Choose City");
        back_img.setVisibility(View.GONE);

        // child is a field of the superclass; populateOptions finds the row container through it,
        // so it must be set before populateOptions runs.
        child = inflater.inflate(R.layout.city_search, null);

        EditText cityText = (EditText) child.findViewById(R.id.city_text);
        cityText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                searchCity(editable.toString());
            }
        });

        // An empty array produces only the "No City" row, with ID -1.
        populateOptions(new City[]{});

        return child;
    }

    private void searchCity(final String term) {
        // Set even for an empty term. Clearing the box makes any reply still in flight stale, so
        // it is ignored, but no request is sent and the list keeps its last rows.
        latestTerm = term;
        if (!TextUtils.isEmpty(term)) {
            VelteVoAPI.sharedAPI().searchCities(getContext(), term, new EMAPIResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    Log.d("DEBUG", response);
                    // Typing "Bo" then "Bos" sends two requests. If the "Bo" reply arrives last,
                    // "Bo" does not equal "Bos" and it is dropped.
                    if (!term.equals(latestTerm)) {
                        return;
                    }
                    ObjectMapper om = new ObjectMapper();
                    // Unknown JSON fields are ignored so extra server fields do not fail the
                    // parse; only Name, CityId and StateName are filled.
                    om.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

                    try {
                        City[] cities = om.readValue(response, City[].class);
                        populateOptions(cities);

                    } catch (IOException e) {
                        // If parsing fails, only the stack trace is printed and the list keeps its
                        // previous rows.
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Rebuilds the container from cities. Each row's ID is its index in the array. The click
     * listener captures this same array, so an ID always indexes the array that built its row.
     */
    private void populateOptions(final City[] cities) {
        View.OnClickListener onCityPicked = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view instanceof OptionElement) {
                    if (selectionHandler != null) {
                        int optionID = ((OptionElement) view).ID;

                        // -1 only comes from the "No City" placeholder, which has no entry in
                        // cities.
                        if (optionID == -1) {
                            selectionHandler.onCitySelected("", "");
                        } else {
                            selectionHandler.onCitySelected(cities[optionID].Name, cities[optionID].CityId);
                        }
                    }
                }
                // The dialog dismisses on any row click, even when no selection handler is set.
                dismiss();
            }
        };

        LinearLayout ll = (LinearLayout) child.findViewById(R.id.contentContainer);
        ll.removeAllViews();
        for (int i = 0; i < cities.length; ++i) {
            City c = cities[i];
            // The row label joins name and state: Name "Austin" with StateName "Texas" shows
            // "Austin, Texas".
            ll.addView(OptionElement.Create(inflater, c.Name + ", " + c.StateName, i).setOnClick(onCityPicked).SetTitleColor(activity.getResources().getColor(R.color.em_deep_blue)));
        }

        if (cities.length == 0) {
            ll.addView(OptionElement.Create(inflater, "No City", -1).setOnClick(onCityPicked).SetTitleColor(activity.getResources().getColor(R.color.em_deep_blue)));
        }
    }

    /**
     * Jackson fills this from the search reply by matching the public field names exactly.
     */
    public static class City {
        public String Name;
        public String CityId;
        public String StateName;
    }
}
