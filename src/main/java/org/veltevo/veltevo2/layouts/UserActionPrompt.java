/*
 * Builds a dismissible prompt card from a prompt model. The static Create factory inflates the
 * layout, fills in the message text and background image, and wires two buttons. Each button calls
 * the API's deletion request with a code that depends on which button was pressed and, for the
 * action button, on whether the prompt is named PendingEmail; it then tells the registered
 * Listener to close the card. The action button appears only when the model has action text, and
 * it also navigates to the model's deep link when one is present.
 */
package org.veltevo.veltevo2.layouts;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.veltevo.veltevo2.R;
import org.veltevo.veltevo2.activities.MainActivity;
import org.veltevo.veltevo2.api.EMAPIResponseHandler;
import org.veltevo.veltevo2.api.VelteVoAPI;
import org.veltevo.veltevo2.models.UserActionPromptModel;

/**
 * View showing a user action prompt with an optional action button and a close button.
 */
public class UserActionPrompt extends RelativeLayout {
    public static final int MessageLocationActivityStream = 2;
    public static final int MessageLocationMemberships = 4;
    public static final int MessageLocationNotifications = 3;
    public static final int MessageLocationOnboarding = 5;
    public static final int MessageLocationSignIn = 1;
    public static final int MessageTypeHint = 2;
    public static final int MessageTypeInterstitial = 4;
    public static final int MessageTypeNotification = 3;
    public static final int MessageTypePopup = 5;
    public static final int MessageTypeStaticPrompt = 1;

    /**
     * Package-private and read by the click handlers at click time, so it can be set after Create
     * returns.
     */
    Listener listener;
    /**
     * Set in Create when the model's name equals PendingEmail, ignoring case; it selects the code
     * the action button sends.
     */
    private boolean isPendingEmailPrompt = false;

    public UserActionPrompt(Context context) {
        super(context);
    }

    public UserActionPrompt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserActionPrompt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public static UserActionPrompt Create(LayoutInflater inflater, final MainActivity mainActivity, UserActionPromptModel data){
        final UserActionPromptModel.PromptMessage msg = data.message;
        // Inflating without a parent drops the root's layout_ parameters, and the layout root must
        // be a UserActionPrompt or this cast fails.
        final UserActionPrompt uap = (UserActionPrompt) inflater.inflate(R.layout.stream_useractionprompt, null);
        // Integer id formatted as a decimal string for the deletion calls.
        final String uapId =String.format("%d", data.userActionPromptId);
        if("PendingEmail".equalsIgnoreCase(data.userActionPromptName)){
            uap.isPendingEmailPrompt = true;
        }

        String desc = msg.description;
        final String btnText = msg.primaryActionText;
        String imgUrl = msg.imageUrl;
        final String route = msg.deepLink;
        Button button = (Button)uap.findViewById(R.id.btnAction);
        // Null or empty action text hides the button, and no click handler is attached.
        if(TextUtils.isEmpty(btnText)){
            button.setVisibility(GONE);
        }
        else{
            button.setText(btnText);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(uap.isPendingEmailPrompt) {
                        VelteVoAPI.sharedAPI().deleteUserActionPrompt(mainActivity, uapId, 64, new EMAPIResponseHandler());
                    } else{
                        VelteVoAPI.sharedAPI().deleteUserActionPrompt(mainActivity, uapId, 16, new EMAPIResponseHandler());
                    }

                    // Close is signaled before navigation, so the listener hears of it first.
                    if(uap.listener != null)
                        uap.listener.onClose(uap);

                    if(!TextUtils.isEmpty(route)) mainActivity.navigateToRoute(route);
                }
            });
        }
        
        Button close = (Button)uap.findViewById(R.id.btnClose);
        close.setOnClickListener(new OnClickListener() {                        
            @Override
            public void onClick(View v) {
                // The close button always sends 1, whatever the prompt's name.
                VelteVoAPI.sharedAPI().deleteUserActionPrompt(mainActivity, uapId, 1, new EMAPIResponseHandler());

                if(uap.listener != null)
                    uap.listener.onClose(uap);
            }
        });
        
        ImageView bg = (ImageView)uap.findViewById(R.id.bgImage);
        // Picasso rejects an empty path but accepts null, so an empty URL becomes null and no
        // image is fetched.
        Picasso.with(inflater.getContext()).load(TextUtils.isEmpty(imgUrl) ? null : imgUrl).into(bg);
        TextView lblDesc = (TextView)uap.findViewById(R.id.lblMessage);
        lblDesc.setText(desc);
        return uap;
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }



    /**
     * Called when either button is clicked, after the deletion request has been issued.
     */
    public interface Listener {
        void onClose(UserActionPrompt uap);
    }



}
