// Stand-in for the Facebook SDK's FacebookSdk: there is nothing to set up, so initialising does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static synchronized void sdkInitialize(Context context) {
    }
}
