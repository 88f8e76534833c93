// Stand-in for the Facebook SDK (Facebook Login): the "Continue with Facebook" button.
// A tap (performClick) starts the sign-in screen for result from the button's Activity, through
// LoginManager.logInWithReadPermissions.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the sign-in screen on every tap; unlike the SDK's button, it never switches to a log-out
 * action or label when a user is already signed in.
 */
public class LoginButton extends Button {

    private List<String> readPermissions = new ArrayList<>();
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (TextUtils.isEmpty(getText())) {
            setText("Continue with Facebook");
        }
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions == null ? new ArrayList<String>() : new ArrayList<>(permissions);
    }

    public List<String> getReadPermissions() {
        return readPermissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        try {
            Activity activity = findActivity(getContext());
            if (activity == null) {
                throw new FacebookException("LoginButton is not in an Activity");
            }
            LoginManager.getInstance().logInWithReadPermissions(activity, readPermissions);
        } catch (FacebookException e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
        return true;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
