/*
 * Shows the current API host and bridge connection endpoint in two text fields. It lets the user
 * switch both at once, either to one of two fixed pairs or to whatever is typed in the fields.
 * Every button passes the public activity field to setEndpoints, so the code that creates this
 * view is expected to assign that field before any click.
 */
package org.veltevo.veltevo2.models.ScrollViewElements;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.VelteVoAPI;

public class DevOptions extends RelativeLayout
{
    /**
     * Set from outside after inflation; nothing in this class assigns it.
     */
    public Activity activity;

    public DevOptions(Context context)
    {
        super(context);
    }

    public DevOptions(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DevOptions(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        ((EditText) findViewById(R.id.APIEndpoint)).setText(VelteVoAPI.sharedAPI().getApiHost());
        ((EditText) findViewById(R.id.BridgeConnectionEndpoint)).setText(VelteVoAPI.sharedAPI().getBridgeConnectionEndpoint());

        findViewById(R.id.btnStaging).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                VelteVoAPI.sharedAPI().setEndpoints(activity, "https://stagingapi.service.example", "https://dev.service.example/bridgeconnection");
            }
        });

        findViewById(R.id.btnLive).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                VelteVoAPI.sharedAPI().setEndpoints(activity, "https://api.service.example", "https://service.example/bridgeconnection");
            }
        });

        // Despite its variable name, this is the save button. It stores the two field values
        // exactly as typed.
        Button btnStaging = (Button)findViewById(R.id.btnSave);

        btnStaging.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                VelteVoAPI.sharedAPI().setEndpoints(activity, ((EditText)findViewById(R.id.APIEndpoint)).getText().toString(), ((EditText)findViewById(R.id.BridgeConnectionEndpoint)).getText().toString());
            }
        });
    }
}
