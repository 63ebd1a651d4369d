// Stand-in for Google Play services' GoogleApiClient: connects asynchronously (posted to the main
// looper) and tells its callbacks. The stand-in services are in the app, so connecting never fails
// and failure listeners are never called.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * The Api is ignored in this stub. In Play services, addApi records which APIs the client
         * connects to, and build fails if none was added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private final Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            connected = true;
            for (ConnectionCallbacks c : callbacks) {
                c.onConnected(null);
            }
        }
    };

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (!connected) {
            handler.removeCallbacks(connectTask);
            handler.post(connectTask);
        }
    }

    public void disconnect() {
        handler.removeCallbacks(connectTask);
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
