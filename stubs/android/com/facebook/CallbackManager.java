// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the login screen's result comes back through
// onActivityResult; it is a success only with RESULT_OK and a current access token.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public interface CallbackManager {
    int LOGIN_REQUEST_CODE = 64206;

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void registerCallback(FacebookCallback<LoginResult> callback);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private FacebookCallback<LoginResult> callback;

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode != LOGIN_REQUEST_CODE || callback == null) {
                        return false;
                    }
                    AccessToken token = AccessToken.getCurrentAccessToken();
                    if (resultCode == Activity.RESULT_OK && token != null) {
                        callback.onSuccess(new LoginResult(token));
                    } else {
                        callback.onCancel();
                    }
                    return true;
                }

                @Override
                public void registerCallback(FacebookCallback<LoginResult> callback) {
                    this.callback = callback;
                }
            };
        }
    }
}
