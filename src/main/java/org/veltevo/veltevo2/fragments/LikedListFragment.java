/*
 * Loads the people who liked one object and lists them. onCreateView inflates the list, reads the
 * object id from the arguments and starts the request. On success the JSON body is parsed into an
 * array and handed to the adapter. Both error paths only write to the log.
 */
package org.veltevo.veltevo2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Arrays;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.adapters.LikedPersonAdapter;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.models.PersonListItem;

public class LikedListFragment extends BaseFragment {

    private ListView list;
    private String objectId;

    /**
     * Requires arguments holding an "objectId" string. If the fragment has no arguments Bundle,
     * getArguments() returns null and this line throws.
     */
    private void obtainArgs() {
        objectId = getArguments().getString("objectId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_liked_list, container, false);

        list = (ListView) root.findViewById(R.id.list);

        obtainArgs();
        getLikedPersonListings();

        return root;
    }

    private void getLikedPersonListings() {
        VelteVoAPI.sharedAPI().getLikedPersonList(getContext(), objectId, new EMAPIResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                try {
                    ObjectMapper mapper = new ObjectMapper();
                    // The body must be a JSON array of PersonListItem objects. A body Jackson
                    // cannot map throws IOException, and the list is left without an adapter.
                    PersonListItem[] m = mapper.readValue(response, PersonListItem[].class);
                    list.setAdapter(new LikedPersonAdapter(LayoutInflater.from(getContext()), Arrays.asList(m)));
                } catch (IOException e) {
                    // Logging is skipped when the exception carries no message.
                    if(e.getMessage() != null)
                        Log.e("VelteVo", e.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                super.onFailure(e, response);

                if(e.getMessage() != null)
                    Log.e("VelteVo", e.getMessage());
            }
        });
    }



    /**
     * Empty, so data-change notifications never refresh this list.
     */
    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {}

}
