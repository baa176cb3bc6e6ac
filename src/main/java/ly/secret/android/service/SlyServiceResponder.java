/*
 * Declares the callback a binder-based responder receives for a finished service command.
 */
package ly.secret.android.service;

import android.os.Binder;
import android.os.Bundle;

public abstract class SlyServiceResponder extends Binder {
    public abstract void onServiceResponse(int command_id, int status,
            String message, Bundle data);
}
