/*
 * Click handler for the share dialog's More option. It tracks the event and opens the system
 * chooser for a plain-text ACTION_SEND, with a localized subject and a body formatted from the
 * post text and share URL. It then dismisses the share dialog so it does not stay open behind the
 * chooser.
 */
package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import ly.secret.android.R;

class ShareViaMoreListener implements View.OnClickListener {
    final ShareDialogHelper host;
    final String secretText;
    final String shareUrl;
    final Dialog dialog;

    ShareViaMoreListener(ShareDialogHelper host, String secretText, String shareUrl, Dialog dialog) {
        this.host = host;
        this.secretText = secretText;
        this.shareUrl = shareUrl;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.getInstance(host.context).trackEvent("Share via More");
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, LocalizedStrings.getInstance(host.context).getString(R.string.share_email_subject));
        // The formatting arguments come in name/value pairs: secret_text with the post text and
        // share_url with the link.
        shareIntent.putExtra(Intent.EXTRA_TEXT, LocalizedStrings.getInstance(host.context).getFormattedString(R.string.share_action, "secret_text", secretText, "share_url", shareUrl));
        shareIntent.setType("text/plain");
        host.context.startActivity(Intent.createChooser(shareIntent, LocalizedStrings.getInstance(host.context).getString(R.string.share_share)));
        dialog.dismiss();
    }
}
