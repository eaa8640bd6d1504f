/*
 * Stand-in for the Facebook Android SDK 3 widget.LoginButton: a Button whose tap logs in to the
 * active stand-in Session (a new one when there is none or it is closed).
 */
package com.facebook.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionLoginBehavior;

import java.util.List;

public class LoginButton extends Button {

    public LoginButton(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Session session = Session.getActiveSession();
                if (session == null || session.isClosed()) {
                    session = new Session(getContext());
                    Session.setActiveSession(session);
                }
                session.openForRead(new Session.OpenRequest(getContext()));
            }
        });
    }

    /**
     * The stand-in Session grants every permission, so none is kept.
     */
    public void setReadPermissions(List<String> permissions) {
    }

    /**
     * The stand-in Session signs in the same way whatever the behaviour, so it is not kept.
     */
    public void setLoginBehavior(SessionLoginBehavior loginBehavior) {
    }
}
