/*
 * Shows posting guidelines in the inherited web view and records whether the user accepts them for
 * one guideline id. The id arrives as EXTRA_GUIDELINE_ID and keys both the analytics events and
 * the stored acceptance flag. The confirm button is set up only in onPageFinished. Tapping it
 * saves the flag and returns RESULT_OK, while closing from the title bar or pressing back returns
 * RESULT_CANCELED.
 */
package ly.secret.android.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import ly.secret.android.R;

import app.ui.AnalyticsTracker;
import app.ui.LocalizedStrings;
import app.ui.TitleBarView;

public class PostingGuidelinesActivity extends GenericWebViewActivity implements GenericWebViewActivity.PageFinishedListener, View.OnClickListener {

    public static final String EXTRA_GUIDELINE_ID = "e_guideline_id";

    private AnalyticsTracker mMixPanel;
    private String mGuidelineId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCustomActionBar.setBackIcon(TitleBarView.BackIconType.Close);
        mCustomActionBar.setupCustomActionBar(TitleBarView.ActionBarMode.PostingGuidelines, null, null, null);
        // Makes the web view base class call onPageFinished here, which sets up the confirm
        // button.
        mPageFinishedListener = this;

        mGuidelineId = getIntent().getExtras().getString(EXTRA_GUIDELINE_ID);

        mMixPanel = AnalyticsTracker.getInstance(this);

        mMixPanel.trackStringProperty("Read Posting Guidelines", "GuidelineId", mGuidelineId);
    }


    @Override
    public void onPageFinished() {
        // The button is made visible and wired up only once the page has finished loading.
        Button button = (Button) findViewById(R.id.button);

        button.setVisibility(View.VISIBLE);
        button.setText(LocalizedStrings.getInstance(this).getString(R.string.posting_guidelines_confirm));
        button.setOnClickListener(this);
    }


    @Override
    public void titleBarBackPressed() {
        // A close from the title bar logs a cancel event; system back sets the same result but
        // logs nothing.
        mMixPanel.trackStringProperty("Cancel Posting Guidelines", "GuidelineId", mGuidelineId);
        setResult(Activity.RESULT_CANCELED);
        super.titleBarBackPressed();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button:
                mMixPanel.trackStringProperty("Accept Posting Guidelines", "GuidelineId", mGuidelineId);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                // The key appends the id, e.g. id "abc" gives "post_guidelines_accept_prefixabc";
                // apply() writes in the background.
                preferences.edit().putBoolean("post_guidelines_accept_prefix" + mGuidelineId, true).apply();

                setResult(Activity.RESULT_OK);
                finish();
            default:
                break;
        }
    }

}
