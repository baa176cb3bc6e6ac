/*
 * Builds the FacebookSignupFlow callback for one login attempt, fetching the AppController for the
 * activity and passing isSuggest on as the flow's new-user flag and isNoError as its
 * suppress-errors flag.
 */
package app.ui;

import android.app.Activity;

import ly.secret.android.facebooksdkhelper.SimpleFacebook;
import ly.secret.android.facebooksdkhelper.listener.OnLoginListener;

public class FacebookSignupFactory {
    public static FacebookSignupCallback create(SimpleFacebook helper, Activity activity,
                                                FacebookLoginListener loginListener, boolean isSuggest,
                                                String flowName, boolean isNoError) {
        AppController controller = AppController.getInstance(activity);

        return new FacebookSignupFlow(
                helper,
                controller,
                isSuggest,
                activity,
                flowName,
                loginListener,
                isNoError
        );
    }

    /**
     * Adds an already-logged-in notification to the login callbacks.
     */
    public interface FacebookSignupCallback extends OnLoginListener {
        /**
         * Extra callback beyond OnLoginListener; FacebookSignupFlow implements it by notifying its
         * FacebookLoginListener.
         */
        void onAlreadyLoggedIn();
    }
}
