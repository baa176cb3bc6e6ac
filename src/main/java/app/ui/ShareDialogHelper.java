/*
 * Shows a share dialog with WhatsApp, text, Facebook, Twitter and more options. The text and URL
 * are stored in fields because the click listeners read them back through their owner reference.
 * The Twitter option only closes the dialog. WhatsApp sharing is built here, and the other options
 * delegate to ChatUtils, the Facebook helper or the more-options listener.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import ly.secret.android.R;
import ly.secret.android.facebooksdkhelper.SimpleFacebook;
import ly.secret.android.facebooksdkhelper.listener.OnLoginListener;
import ly.secret.android.facebooksdkhelper.listener.OnPublishListener;

public class ShareDialogHelper {
	// Fields
	Context context;
	SimpleFacebook facebookHelper;
	String shareText;
	String shareUrl;
	/**
	 * Callbacks handed to the Facebook helper; each receives this helper so it can read the stored
	 * share fields.
	 */
	OnLoginListener facebookNativeShare = new FacebookLoginCallback(this);
	OnPublishListener shareCallback = new FacebookShareCallback(this);

	public ShareDialogHelper(Activity activity) {
		this.context = activity;
		// The Facebook helper is fetched once, for the activity given at construction.
		this.facebookHelper = SimpleFacebook.getInstance(activity);
	}

	public void showShareDialog(String shareText, String shareUrl) {
		Dialog dialog = new Dialog(context);
		// The window animation is set through the window's attributes before the no-title feature
		// and the content view are applied.
		dialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogAnimation;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_share);

		// Non-empty text is wrapped in double quotes, so hello becomes "hello"; null or empty text
		// becomes an empty string.
		this.shareText = TextUtils.isEmpty(shareText) ? "" : "\"" + shareText + "\"";
		this.shareUrl = shareUrl;

		final TextView whatsApp = (TextView) dialog.findViewById(R.id.whatsapp);
		final TextView shareViaText = (TextView) dialog.findViewById(R.id.text);
		final TextView facebook = (TextView) dialog.findViewById(R.id.facebook);
		final TextView twitter = (TextView) dialog.findViewById(R.id.twitter);
		final TextView more = (TextView) dialog.findViewById(R.id.more_options);

		twitter.setOnClickListener(new ShareDismissListener(this, dialog));

		shareViaText.setOnClickListener(new ShareTextListener(this, dialog));

		whatsApp.setOnClickListener(new ShareWhatsAppListener(this, dialog));

		facebook.setOnClickListener(new ShareFacebookListener(this, dialog));

		// This listener gets the raw arguments, so it sees the text without the quotes added
		// above.
		more.setOnClickListener(new ShareViaMoreListener(this, shareText, shareUrl, dialog));

		// Any exception from show is printed and swallowed, and the dialog then stays hidden.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	final void shareToWhatsApp() {
		// share to whatsapp
		if (ChatUtils.isPackageInstalled(context, "com.whatsapp")) {
			// The localized template is filled with the quoted text under secret_text and the URL
			// under share_url.
			String shareAction = LocalizedStrings.getInstance(context).getFormattedString(R.string.share_action, "secret_text", shareText, "share_url", shareUrl);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			// Restricting the intent to the WhatsApp package means only that app can receive it.
			shareIntent.setPackage("com.whatsapp");
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareAction);
			context
					.startActivity(Intent.createChooser(shareIntent, LocalizedStrings.getInstance(context).getString(R.string.share_with_title)));
		} else {
			Toast.makeText(context, LocalizedStrings.getInstance(context).getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT).show();
		}
	}

}
