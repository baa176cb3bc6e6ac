package app.ui;

import com.facebook.Session;
import com.facebook.SessionState;

/*
    Facebook session status callback; takes no action on changes.
 */

class FacebookSessionCallback implements Session.StatusCallback {
    /**
     * Held but not used by call.
     */
    final FacebookSignupFlow flow;

    FacebookSessionCallback(FacebookSignupFlow signupFlow) {
        this.flow = signupFlow;
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {

    }
}
