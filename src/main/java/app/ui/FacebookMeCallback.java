/*
 * Handles the reply to the Graph "me" request that FacebookSignupFlow.onLoggedIn issues, and
 * carries that flow along with the token and expiry it read. When a user comes back, it passes the
 * user ID, token, expiry, new-user flag, language, region and source to AppController.loginUser; a
 * returned error is recorded in analytics.
 */
package app.ui;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

class FacebookMeCallback implements Request.GraphUserCallback {
        final FacebookSignupFlow flow;
        final Session session;
        final String accessToken;
        final long expiration;

        FacebookMeCallback(FacebookSignupFlow flow,
                           Session session,
                           String accessToken,
                           long expiration) {
            this.flow = flow;
            this.session = session;
            this.accessToken = accessToken;
            this.expiration = expiration;
        }

        @Override
        public void onCompleted(GraphUser user, Response response) {
            // Logs in only if the session that started the request is still the active one, so a
            // reply for a session replaced in the meantime is dropped; a null user also skips
            // login.
            if (session == Session.getActiveSession() && user != null) {
                final String meId = user.getId();
                flow.appController.loginUser(
                        accessToken,
                        meId,
                        flow.isNewUser,
                        expiration,
                        RegionManager.getInstance(flow.activity).getLanguage(),
                        PhoneUtils.getRegion(flow.activity),
                        flow.source
                );
            }

            if (response.getError() != null) {
                AnalyticsTracker.getInstance(flow.activity).trackStringProperty("Connect Facebook Error", "Error", response.getError().getErrorMessage());
                AnalyticsTracker.getInstance(flow.activity).trackIntProperty("Connect Facebook Error", "ErrorCode", response.getError().getErrorCode());
            }
        }
    }
