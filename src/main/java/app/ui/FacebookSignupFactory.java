package app.ui;

import android.app.Activity;

public class FacebookSignupFactory {
    /**
     * isSuggest becomes the flow's isNewUser, flowName its source, and isNoError its
     * suppressErrors.
     */
    public static FacebookSignupCallback create(FacebookHelper helper, Activity activity,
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
     * Adds an already-logged-in notification to the ShareTarget callbacks.
     */
    public interface FacebookSignupCallback extends ShareTarget {
        void onAlreadyLoggedIn();
    }
}
