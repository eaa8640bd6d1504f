/*
 * A fragment that lists activity types for the user to choose from, with a search box that filters
 * them by name or alias. populateList fills items either from the madlib types fetched from the
 * API or from the cached MainActivity.activityTypes. ListAdapter shows filteredList, which the
 * text watcher replaces on each edit. Tapping a row animates the name's width, sets the chosen
 * type on the shared model and moves the host forward. setModel must come before onCreateView,
 * because populateList reads the model.
 */
package org.veltevo.veltevo2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.AddActivityV2;
import org.veltevo.veltevo2.activities.MainActivity;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.models.ActivityType;
import org.veltevo.veltevo2.models.AddActivity;
import org.veltevo.veltevo2.models.AddActivityTypeItemModel;
import org.veltevo.veltevo2.util.ResizeAnimation;

public class AddActivityType extends AddActivityBaseFragment {

    private AddActivity activity;
    private ListAdapter adapter;

    /**
     * items holds every loaded type, and filteredList holds what the adapter shows; both are
     * shared by the search watcher and the adapter.
     */
    private List<AddActivityTypeItemModel> items;
    private List<AddActivityTypeItemModel> filteredList;
    private ListView list;

    @Override
    public void setModel(AddActivity activity){
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_add_activity_select, container, false);

        ImageView back = (ImageView)root.findViewById(R.id.add_activity_close);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        list = (ListView)root.findViewById(R.id.type_list);
        populateList();

        EditText search = (EditText)root.findViewById(R.id.search_text);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(items == null || adapter == null){
                    return;
                }
                String name = editable.toString();
                if(name.equals("")){
                    filteredList = items;
                    adapter.notifyDataSetChanged();
                }
                else{
                    filteredList = new ArrayList<>();
                    for(AddActivityTypeItemModel im : items){
                        if(name.length() != 0){
                            if(im.getName().toLowerCase().contains(name.toLowerCase())){
                                filteredList.add(im);
                            }
                            if(im.getAliases() != null){
                                boolean hasMatch = false;
                                for(String alias : im.getAliases()){
                                    if(alias.toLowerCase().contains(name.toLowerCase())){
                                        hasMatch = true;
                                    }
                                }
                                // The contains check stops an item that matches on both name and
                                // alias from being added twice.
                                if(hasMatch && !filteredList.contains(im)){
                                    filteredList.add(im);
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    adapter.notifyDataSetInvalidated();
                }
            }
        });

        return root;
    }

    private void populateList(){
        // A type ID that is left out of the cached list; it is not filtered from the madlib list.
        String unkActivityType = Long.toString(3940649673949312L);
        if(activity.isMadlib){
            showProgress(true);
            // Loaded asynchronously. The adapter is built only when parsing succeeds; on failure
            // the spinner is hidden and the list stays empty.
            VelteVoAPI.sharedAPI().getMadLibActivityTypes(getActivity(),
                new EMAPIResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        items = new ArrayList<>();

                        ObjectMapper mapper = new ObjectMapper();
                        ActivityType types[];
                        try
                        {
                            types = mapper.readValue(response, ActivityType[].class);
                            for(ActivityType t : types){
                                items.add(new AddActivityTypeItemModel(t));
                            }

                            adapter = new ListAdapter();
                            list.setAdapter(adapter);
                            showProgress(false);
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            showProgress(false);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String response) {
                        super.onFailure(e, response);
                        showProgress(false);
                    }
                });
        }
        else if(MainActivity.activityTypes != null){
            items = new ArrayList<>();
            for(ActivityType t : MainActivity.activityTypes){
                if(!t.ActivityTypeId.equals(unkActivityType)){
                    items.add(new AddActivityTypeItemModel(t));
                }
            }

            adapter = new ListAdapter();
            list.setAdapter(adapter);
        }
    }

    private class ListAdapter extends BaseAdapter {

        public ListAdapter() {
            // Each new adapter resets filteredList to a copy of every item, so text typed before
            // loading is not applied.
            filteredList = new ArrayList<>(items);
        }

        @Override
        public int getCount() {
            return filteredList.size();
        }

        @Override
        public Object getItem(int i) {
            return filteredList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position is used as the ID, so IDs shift whenever the filter changes.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.adapter_add_activity_type_item, viewGroup, false);
            }

            final AddActivityTypeItemModel item = (AddActivityTypeItemModel)getItem(i);

            final TextView displayName = (TextView)view.findViewById(R.id.activity_name);
            displayName.setText(item.getName());
            if(item.isFavorite()){
                displayName.setTextColor(getResources().getColor(R.color.em_orange));
            }
            else{
                displayName.setTextColor(getResources().getColor(R.color.em_blue));
            }
            // Measuring with zero specs, which is UNSPECIFIED mode, gives the text's natural
            // width. That width is pinned on the view and used as the animation's starting width.
            displayName.measure(
                    0,
                    0);
            final int textWidth = displayName.getMeasuredWidth();
            ViewGroup.LayoutParams params = displayName.getLayoutParams();
            params.width = textWidth;
            displayName.setLayoutParams(params);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Expands the name from its text width to the list width over 400 ms, while
                    // navigation below happens immediately.
                    ResizeAnimation resize = new ResizeAnimation(
                        displayName,
                        textWidth,
                        list.getWidth());
                    resize.setDuration(400);
                    view.startAnimation(resize);

                    // updateOptions runs after the type is set so the model's options follow the
                    // new type.
                    activity.setActivityType(item.getActivityType());
                    activity.updateOptions();
                    ((AddActivityV2) getActivity()).navigateForward();
                }
            });

            return view;
        }
    }

}
