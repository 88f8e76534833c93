/*
 * Connects a Facebook login button on an Activity to a Graph API profile request and passes the
 * resulting User to a listener. The constructor finds the button, asks for the public_profile and
 * email permissions, and registers this object as the button's callback through a CallbackManager.
 * The hosting Activity must forward its onActivityResult here so the manager can deliver the login
 * result. On success a progress dialog opens, an asynchronous "me" request runs, and its callback
 * builds a User. On cancel or error the dialog closes and the SDK session is logged out.
 */
package com.zenlato.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zenlato.R;
import com.zenlato.listener.OnSuccessLoginListener;
import com.zenlato.service.model.User;
import com.zenlato.util.ProgressDialogUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginUtils implements FacebookCallback<LoginResult>{

    private CallbackManager callbackManager;

    private LoginButton loginBtn;

    private Context ctx;

    private ProgressDialogUtil progress;

    private String TAG = "FacebookLoginUtils";

    private OnSuccessLoginListener onSuccessLogin;

    public FacebookLoginUtils(Context ctx, int id) {
        this.ctx = ctx;
        this.progress = new ProgressDialogUtil(ctx);
        // The cast requires ctx to be an Activity, otherwise a ClassCastException is thrown, and
        // id must belong to that Activity's current layout.
        this.loginBtn = ((Activity)ctx).findViewById(id);
        this.loginBtn.setReadPermissions(Arrays.asList("public_profile", "email"));


        this.callbackManager = CallbackManager.Factory.create();
        this.loginBtn.registerCallback(callbackManager, this);
    }

    public void setOnSuccessLoginListener(OnSuccessLoginListener onSuccessLogin) {
        this.onSuccessLogin = onSuccessLogin;
    }

    /**
     * Login results reach onSuccess, onCancel or onError only through this call, so the Activity's
     * own onActivityResult has to invoke it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void disconnect() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onSuccess(final LoginResult loginResult) {
        progress.show();
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted( JSONObject object, GraphResponse response) {
                        try {
                            final User user = new User();
                                user.setUsername(object.getString("name"));
                                user.setIdFacebook(object.getString("id"));
                                user.setEmail(object.getString("email"));
                                // The picture URL is built from the access token's user id rather
                                // than from the "id" field of the response.
                                user.setImage("https://graph.facebook.com/" + loginResult.getAccessToken().getUserId() + "/picture?type=large");
                                // The dialog is still open here and is handed over, so closing it
                                // falls to the listener; the listener must be set before login
                                // completes or this call throws a NullPointerException.
                                onSuccessLogin.OnSuccessLogin(user, progress);
                        } catch (JSONException e) {
                            // getString throws when a key is absent, so an account that returns no
                            // email, for example, produces no User and only closes the dialog with
                            // an error message.
                            progress.close(ctx.getString(R.string.error_operation));
                        }
                    }
                });

        final Bundle parameters = new Bundle();
        // gender and birthday are requested, but only name, id and email are read from the
        // response.
        parameters.putString("fields", "id,name,email,gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onCancel() {
        progress.close();
        disconnect();
    }

    @Override
    public void onError(FacebookException e) {
        disconnect();
        Log.e(TAG, "onError: " + e.getMessage() );
        e.printStackTrace();
        progress.close();
    }
}
