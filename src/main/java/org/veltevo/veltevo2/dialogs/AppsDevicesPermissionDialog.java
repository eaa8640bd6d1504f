/*
 * Shows a terms screen with agree and disagree buttons that cannot be closed any other way. Either
 * button reports the choice to an optional listener and then closes the dialog.
 */
package org.veltevo.veltevo2.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import org.veltevo.veltevo2.R;

public class AppsDevicesPermissionDialog extends ModalDialog {
    public interface AppsDevicePermissionListener {
        void onPermission(boolean agree);
    }

    private AppsDevicePermissionListener listener;

    public AppsDevicesPermissionDialog(Context context) {
        super(context);
        // With cancel turned off, the back key and outside touches cannot close it, so a listener
        // always gets an answer.
        setCancelable(false);
    }

    @Override
    public View populateInnerView(LayoutInflater inflater) {
        // Hides the action bar so only the terms layout is shown.
        actionBar.setVisibility(View.GONE);
        View tos = inflater.inflate(R.layout.dialog_app_devices_tos, null);

        Button agree = (Button) tos.findViewById(R.id.agree_disclaimer);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, the button only closes the dialog.
                if (listener != null)
                    listener.onPermission(true);
                dismiss();
            }
        });

        Button disagree = (Button) tos.findViewById(R.id.cancel_disclaimer);
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onPermission(false);
                dismiss();
            }
        });
        return tos;
    }

    /**
     * The listener can be set at any time before a button is pressed.
     */
    public void setOnAppsDevicePermissionListener(AppsDevicePermissionListener listen) {
        listener = listen;
    }
}
