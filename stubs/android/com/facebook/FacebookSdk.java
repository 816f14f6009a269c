// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): only the members the app calls.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static Context getApplicationContext() {
        try {
            // Unlike the SDK, this needs no prior sdkInitialize call.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
