// Stand-in for the Facebook SDK (Facebook Login): routes activity results to the sign-in callbacks.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    /** true when requestCode belongs to a registered callback (the sign-in uses LoginManager.LOGIN_REQUEST_CODE). */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
