/*
 * Shows the apps and devices already connected, one row each, with the row view built by
 * AppsDeviceModel. Tapping a row reads the network ID from the row's nested connection and asks
 * the VelteVo API for that connection's details. Jackson parses the reply into ConnectionDetails,
 * which opens an AppsDevicesDetailDialog sized to fill the screen. The dismiss listener given to
 * the constructor is handed to the row builder and to each dialog.
 */
package org.veltevo.veltevo2.adapters;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.dialogs.AppsDevicesDetailDialog;
import org.veltevo.veltevo2.models.AppsDeviceModel;
import org.veltevo.veltevo2.models.ConnectionsModel;

public class ExistingAppsDevicesAdapter extends BaseAdapter {

    /**
     * Builds each row view; it gets the same dismiss listener and context as the dialogs opened
     * here.
     */
    private final AppsDeviceModel modeler;
    private final LayoutInflater inflater;
    private final ConnectionsModel.Connected[] connect;
    private final DialogInterface.OnDismissListener dismisser;

    public ExistingAppsDevicesAdapter(DialogInterface.OnDismissListener dismisser, LayoutInflater inflater, ConnectionsModel.Connected[] connect) {
        this.inflater = inflater;
        this.connect = connect;
        this.dismisser = dismisser;
        this.modeler = new AppsDeviceModel(dismisser, inflater.getContext());
    }

    @Override
    public int getCount() {
        return connect.length;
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
        view = modeler.getExistingAppsDevices(inflater, connect[i]);
        // The row is built for this position on every call, so the listener keeps the current
        // position i.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Connected entries wrap a connection, so the network ID is one level deeper than
                // in the rows for available connections.
                VelteVoAPI.sharedAPI().getConnectionDetail(v.getContext(), connect[i].getConnection().getNetworkId(), new EMAPIResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);

                        // Any parse or display exception opens no dialog and shows a short
                        // message instead.
                        try {
                            ObjectMapper om = new ObjectMapper();
                            ConnectionsModel.ConnectionDetails con = om.readValue(response, ConnectionsModel.ConnectionDetails.class);

                            if(con != null) {
                                AppsDevicesDetailDialog dialog = new AppsDevicesDetailDialog(dismisser, inflater.getContext(), con);

                                // full-screen dialog that can take focus and keyboard input
                                dialog.show();
                                // The size is set only after show(), because the dialog's window
                                // is set up when it is first shown.
                                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                dialog.getWindow().clearFlags (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            }

                        } catch (Exception e) {
                            Toast.makeText(inflater.getContext(), "Could not load connection details", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // A failed request shows the user no dialog and no message beyond what the
                    // base handler does.
                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                    }
                });
            }
        });

        return view;
    }


}
