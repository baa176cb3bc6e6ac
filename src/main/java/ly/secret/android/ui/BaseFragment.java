package ly.secret.android.ui;

import android.app.Fragment;

/**
 * Base of the older splash fragments. The host passes the end of a Facebook login to whichever
 * fragment is showing; only fragments with a Facebook button act on it.
 */
public class BaseFragment extends Fragment implements FacebookConnectListener {
    @Override
    public void onFacebookConnectFinished() {
    }
}
