// Stand-in for the Facebook SDK (Facebook Login): the signed-in user's token.
// The sign-in screen returns it as extras of its result Intent (EXTRA_USER_ID, EXTRA_NAME,
// EXTRA_EMAIL, optional EXTRA_TOKEN); fromIntent reads it back.
package com.facebook;

import android.content.Intent;

public final class AccessToken {

    public static final String EXTRA_USER_ID = "com.facebook.USER_ID";
    public static final String EXTRA_NAME = "com.facebook.NAME";
    public static final String EXTRA_EMAIL = "com.facebook.EMAIL";
    public static final String EXTRA_TOKEN = "com.facebook.TOKEN";

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final String name;
    private final String email;

    public AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    /** The token carried by a sign-in result Intent, or null when it carries no user id. */
    public static AccessToken fromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_USER_ID) == null) {
            return null;
        }
        return new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID),
                data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL));
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    String getName() {
        return name;
    }

    String getEmail() {
        return email;
    }
}
