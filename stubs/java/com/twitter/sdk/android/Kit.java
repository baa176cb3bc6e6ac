// Stand-in for the Twitter SDK core (early Sdk/Kit SDK; not served): only the members this app calls.
package com.twitter.sdk.android;

import android.content.Context;

import com.twitter.sdk.android.services.network.Net;

/** A unit of the SDK that Sdk.start prepares and initializes. */
public abstract class Kit {
    private Context context;
    private Net net;
    private volatile Kit$InitializationStatus status = Kit$InitializationStatus.PENDING;

    public abstract String getVersion();

    /** Set-up before initialization; false skips initialization. */
    protected boolean onPrepare() {
        return true;
    }

    protected abstract Object runInitialization();

    public Context getContext() {
        return context;
    }

    public Kit$InitializationStatus getInitializationStatus() {
        return status;
    }

    protected Net getNet() {
        synchronized (this) {
            if (net == null) {
                net = new Net();
            }
            return net;
        }
    }

    /** Called once by Sdk.start. */
    final void start(Context context) {
        this.context = context.getApplicationContext();
        status = Kit$InitializationStatus.INITIALIZING;
        if (onPrepare()) {
            runInitialization();
        }
        status = Kit$InitializationStatus.INITIALIZED;
    }
}
