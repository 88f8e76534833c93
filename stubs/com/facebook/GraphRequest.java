// Stand-in for the Facebook SDK (Facebook Login): the /me request, answered from the signed-in token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /**
     * Answers on the main looper with the user's fields named in the "fields" parameter (default
     * "id,name"); "id", "name" and "email" come from the token, and a field the token lacks is left out.
     * Without a token the callback gets a null object.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = me();
                if (callback != null) {
                    callback.onCompleted(object, new GraphResponse(GraphRequest.this, object));
                }
            }
        });
    }

    private JSONObject me() {
        if (accessToken == null) {
            return null;
        }
        String fields = parameters.getString("fields");
        if (fields == null) {
            fields = "id,name";
        }
        JSONObject object = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                field = field.trim();
                String value = null;
                if (field.equals("id")) {
                    value = accessToken.getUserId();
                } else if (field.equals("name")) {
                    value = accessToken.getName();
                } else if (field.equals("email")) {
                    value = accessToken.getEmail();
                }
                if (value != null) {
                    object.put(field, value);
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e);
        }
        return object;
    }
}
