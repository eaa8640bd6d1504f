/*
 * Shows a WebView pointed at the bridge connection endpoint, with the short code and encoded
 * access token as query parameters. It closes itself when navigation reaches a URL containing
 * "success" or when a load error is reported. The caller's dismiss listener is how it learns the
 * dialog has closed. The action button and back image are hidden, leaving the web page as the only
 * content.
 */
package org.veltevo.veltevo2.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.api.VelteVoAPI;

public class ConnectAppsDevicesDialog extends ModalDialog {

    private final String shortCode;
    private final Context context;
    private final OnDismissListener dismisser;

    public interface AppConnectionWizard {
        void onConnected();
        void onFailed();
    }

    public ConnectAppsDevicesDialog(OnDismissListener dismisser, Context context, String shortCode, String appName) {
        super(context);
        this.shortCode = shortCode;
        this.context = context;
        this.dismisser = dismisser;

        // The listener fires on every dismiss; cancel() calls it directly and holds it back
        // for the dismiss that super.cancel() triggers, so on cancel it runs once.
        setOnDismissListener(dismisser);
    }

    @Override
    public View populateInnerView(LayoutInflater inflater) {

        back_img.setVisibility(View.GONE);
        title.setText(back_img.getResources().getString(R.string.app_connect_title));
        action.setVisibility(View.GONE);

        View view = inflater.inflate(R.layout.dialog_connect_apps_devices, null);

        WebView wView = (WebView)view.findViewById(R.id.app_device_webview);
        wView.getSettings().setJavaScriptEnabled(true);

        wView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.contains("success")) {
                    dismiss();
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Any reported load error closes the dialog, and that dismiss also notifies the
                // listener.
                dismiss();
            }
        });

        wView.loadUrl(getBridgeConnectionPath());

        // Both width and height match the parent, so the web page fills the modal body.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        return view;
    }

    /**
     * The short code is URL-encoded as UTF-8 before it goes into RequestParams. The string form of
     * RequestParams is a query string, appended to the endpoint after "?".
     */
    private String getBridgeConnectionPath() {
        String bridgePath = VelteVoAPI.sharedAPI().getBridgeConnectionEndpoint();

        RequestParams rp = new RequestParams();

        String sc = null;

        String token = VelteVoAPI.sharedAPI().getEncodedAccessToken(context);

        try {
            sc = URLEncoder.encode(shortCode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        rp.put("shortcode", sc);
        rp.put("token", token);

        return bridgePath + "?" + rp.toString();
    }

    @Override
    public void cancel() {
        if (dismisser != null) dismisser.onDismiss(this);

        setOnDismissListener(null);
        super.cancel();
        // Restoring the listener means a later dismiss, such as from the success URL, still
        // reaches the caller.
        setOnDismissListener(dismisser);
    }

}
