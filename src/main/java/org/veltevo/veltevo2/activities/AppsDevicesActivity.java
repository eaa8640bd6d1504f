/*
 * Shows the apps-and-devices screen with its own back control in place of the system action bar.
 * On each creation it checks a private preference flag to decide whether to ask the user for
 * permission first. The dialog's answer is written back to that flag. A refusal also leaves the
 * screen, while a grant keeps it and stops later prompts.
 */
package org.veltevo.veltevo2.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.dialogs.AppsDevicesPermissionDialog;

public class AppsDevicesActivity extends BaseActivity {

    /**
     * Key in the "apd_prefs" file; an absent key reads as false, so the dialog keeps appearing
     * until a true answer is stored.
     */
    private final String APD_GET_PERMISSION = "apd_perm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_devices);

        initPseudoActionBar();
        getPermission();
    }

    @Override
    protected void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {
    }

    private void initPseudoActionBar() {

        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.hide();
        }

        findViewById(R.id.ad_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void getPermission() {

        final SharedPreferences sp = getSharedPreferences("apd_prefs", Context.MODE_PRIVATE);
        boolean hasPermission = sp.getBoolean(APD_GET_PERMISSION, false);

        if (!hasPermission) {
            AppsDevicesPermissionDialog adp = new AppsDevicesPermissionDialog(this);
            adp.setOnAppsDevicePermissionListener(new AppsDevicesPermissionDialog.AppsDevicePermissionListener() {
                @Override
                public void onPermission(boolean given) {
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putBoolean(APD_GET_PERMISSION, given);
                    ed.commit();
                    // A refusal is stored as false, so the next visit prompts again before the
                    // screen is left.
                    if (!given) {
                        AppsDevicesActivity.this.onBackPressed();
                    }
                }
            });
            adp.show();
        }
    }
}
