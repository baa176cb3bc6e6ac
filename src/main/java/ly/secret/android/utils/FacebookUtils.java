/*
 * Builds the Facebook login callback used by the connect flows. Each failure path logs, records a
 * Connect Facebook Error event with a reason, and tells the optional connect listener that the
 * attempt finished. Login and signup errors also show a server-error toast. On success the active
 * session's token and expiry are captured and the user's profile is fetched asynchronously. The
 * profile's id then goes with the token to the AppController login request.
 */
package ly.secret.android.utils;

import android.app.Activity;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Date;

import app.ui.AppController;
import app.ui.PhoneUtils;
import ly.secret.android.R;
import ly.secret.android.facebooksdkhelper.Permission;
import ly.secret.android.facebooksdkhelper.SimpleFacebook;
import ly.secret.android.facebooksdkhelper.listener.OnLoginListener;
import ly.secret.android.ui.FacebookConnectListener;

public class FacebookUtils {
	/**
	 * The returned listener captures all parameters. facebookConnectListener may be null, and
	 * allowSignup and source are passed unchanged to the server login.
	 */
	public static OnLoginListener createLoginListener(final SimpleFacebook mSimpleFacebook, final Activity currentActivity, final FacebookConnectListener facebookConnectListener, final boolean allowSignup, final String source) {
	    final AppController controller = AppController.getInstance(currentActivity);
	    OnLoginListener loginListener = new OnLoginListener() {
	        @Override
	        public void onLoginError(Throwable throwable) {

	        	Log.error("FacebookSignup", "Login Failed", throwable);
	            if (facebookConnectListener != null) {
					facebookConnectListener.onFacebookConnectFinished();
				}

				MixPanel.getInstance(currentActivity).trackWithStringProperty("Connect Facebook Error", "Error", "Login failed, exception caught.");

	        	Toast.makeText(currentActivity, R.string.toast_server_error, Toast.LENGTH_LONG).show();
	        }

	        @Override
	        public void onLoading() {
	            Log.debug("FacebookSignup", "Loading");
	        }

	        @Override
	        public void onSignupFailed(String reason) {
	            Log.debug("FacebookSignup", "Signup failed : " + reason);

	            MixPanel.getInstance(currentActivity).trackWithStringProperty("Connect Facebook Error", "Error", reason);

	            if (facebookConnectListener != null) {
					facebookConnectListener.onFacebookConnectFinished();
				}
	            Toast.makeText(currentActivity, R.string.toast_server_error, Toast.LENGTH_LONG).show();
	        }

	        @Override
	        public void onLoggedIn() {
	            Log.info("FacebookSignup", "Logged in");

	            final Session session = Session.getActiveSession();
	            // Only an opened active session has a usable token. Otherwise a new active session
	            // is opened with UI allowed and an empty status callback, and no login request is
	            // sent from here.
	            if (session != null && session.isOpened()) {
	                final String accessToken = mSimpleFacebook.getSession().getAccessToken();
	                Date expDate = mSimpleFacebook.getSession().getExpirationDate();

		            // Expiry is sent in whole seconds since the epoch, so 90,500 ms becomes 90; a
		            // missing date is sent as 0.
		            final long expiration = expDate == null ? 0 : expDate.getTime() / 1000;

	                // make request to the /me API
	                Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

	                    // callback after Graph API response with user object
	                    @Override
	                    public void onCompleted(GraphUser user, Response response) {
	                        // The profile reply arrives later. The login is sent only if the
	                        // session that started the request is still the active one and a user
	                        // came back.
	                        if (session == Session.getActiveSession()) {
	                            if (user != null) {
	                                // call server and save access_token
	                                String uid = user.getId();

	                                controller.loginUser(accessToken, uid, allowSignup, expiration, 
	                	            		LocalizationUtil.getInstance(currentActivity).getLanguage(),
                            				PhoneUtils.getRegion(currentActivity), source);
	                            }
	                        }
	                        // An error reply is tracked with its message and code whether or not
	                        // the login was sent.
	                        if (response.getError() != null) {
	                        	MixPanel.getInstance(currentActivity).trackWithStringProperty("Connect Facebook Error", "Error", response.getError().getErrorMessage());
	                        	MixPanel.getInstance(currentActivity).trackWithIntProperty("Connect Facebook Error", "ErrorCode", response.getError().getErrorCode());
	                        }
	                    }
	                });
	                request.executeAsync();
	            } else {
	                Session.openActiveSession(currentActivity, true, new Session.StatusCallback() {
	                    // callback when session changes state
	                    @Override
	                    public void call(Session session, SessionState state, Exception exception) {
	                    }
	                });
	            }
	        }

	        @Override
	        public void onPermissionDenied(Permission.Type type) {
		        MixPanel.getInstance(currentActivity).trackWithStringProperty("Connect Facebook Error", "Error", "Did not accept permissions.");

	            if (facebookConnectListener != null) {
					facebookConnectListener.onFacebookConnectFinished();
				}
	            Log.debug("FacebookSignup", "Did not accept permissions.");
	        }
	    };
	    return loginListener;
	}
}
