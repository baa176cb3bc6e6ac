/*
 * Static helpers that build and show the app's dialogs: an account verification alert, choice
 * dialogs whose neutral button leads to a password-reset dialog, that reset dialog itself, and
 * plain message dialogs. The fragment dialogs are added to the activity's fragment manager under
 * the tag dialog. Their button actions run through ChoiceDialogHelper callbacks or AppController
 * requests.
 */
package ly.secret.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import app.ui.AppController;
import ly.secret.android.R;
import ly.secret.android.accounts.SlyAccountManager;
import ly.secret.android.ui.widget.ChoiceDialogHelper;
import ly.secret.android.ui.widget.CustomChoiceDialogFragment;
import ly.secret.android.ui.widget.CustomChoiceEditTextDialog;
import ly.secret.android.ui.widget.CustomDialogFragment;

public class DialogUtils {
	private static String shouldRateAppKey = "ShouldRateApp";
	private static String lastRatePromptKey = "LastRatePrompt";

	/**
	 * Builds a platform AlertDialog whose text depends on type. The email variant shows the
	 * account email and the text variant shows the phone number, each with its own title and
	 * negative label. Any other type leaves the message empty and the title and negative label
	 * null. OK only closes the dialog; the negative button opens the account page.
	 */
	public static void showVerificationDialog(final Context context, String type) {
		SlyAccountManager sam = SlyAccountManager.getInstance(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		StringBuilder messageBuilder = new StringBuilder();
		String title = null;
		String noButton = null;
		switch (type) {
			case "send-verification-email": {
				messageBuilder.append(StringResources.getInstance(context).
						getString(R.string.email_verification_content, sam.getEmail()));
				noButton = StringResources.getInstance(context).
						getString(R.string.verification_no_to_email);
				title = StringResources.getInstance(context).
						getString(R.string.email_verification_title);
				break;
			}
			case "send-verification-text": {
				messageBuilder.append(StringResources.getInstance(context).
						getString(R.string.phone_number_verification_content, sam.getPhoneNumber()));
				noButton = StringResources.getInstance(context).
						getString(R.string.verification_no_to_text);
				title = StringResources.getInstance(context).
						getString(R.string.phone_number_verification_title);
				break;
			}
		}
		builder.setMessage(messageBuilder.toString()).
			setTitle(title).
			setIcon(R.drawable.ic_launcher).
			setCancelable(true).
			setPositiveButton(StringResources.getInstance(context).
					getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			}).
			setNegativeButton(noButton,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Util.openAccountPage(context);
				}
			});

		AlertDialog alert = builder.create();
		// A failure while showing is logged instead of propagated, so the caller continues
		// normally.
		try {
			alert.show();
		}
		catch (Exception e){
			Log.error("DialogUtils", "Verification Failure", e);
			e.printStackTrace();
		}
	}

	/**
	 * Takes resource ids for title and body; the neutral action opens the password-reset dialog on
	 * the same activity.
	 */
	public static void showChoiceDialog(final Activity activity, int title, int content) {
		FragmentManager fm = activity.getFragmentManager();
		CustomChoiceDialogFragment frag =
				CustomChoiceDialogFragment.newInstanceFromResources(activity, title, content, 0,
						android.R.string.ok, R.string.dialog_fragment_custom_edit_text);
		frag.setHelper(new ChoiceDialogHelper() {

			@Override
			public void onNeutral() {
				DialogUtils.showEditTextDialog(activity, AppController.getInstance(activity));
			}
		});
		frag.show(fm, "dialog");
	}
	
	/**
	 * Takes literal strings instead of resource ids; otherwise it is set up like showChoiceDialog,
	 * with the neutral action opening the password-reset dialog.
	 */
	public static void showCustomChoiceDialog(final Activity activity, String title, String content) {
		StringResources resources = StringResources.getInstance(activity);
        FragmentManager fm = activity.getFragmentManager();
        CustomChoiceDialogFragment frag = CustomChoiceDialogFragment.newInstance(
        		title, content, null, resources.getString(android.R.string.ok),
        		resources.getString(R.string.dialog_fragment_custom_edit_text));
        frag.setHelper(new ChoiceDialogHelper() {

			@Override
			public void onNeutral() {
				DialogUtils.showEditTextDialog(activity, AppController.getInstance(activity));
			}
        	
        });
        frag.show(fm, "dialog");
	}
	
	/**
	 * Password-reset prompt with a text field. Its positive action trims the field contents and
	 * sends them through the controller as the e_email extra.
	 */
	public static void showEditTextDialog(Activity activity, final AppController controller) {
        FragmentManager fm = activity.getFragmentManager();
        final CustomChoiceEditTextDialog dialog =
        		CustomChoiceEditTextDialog.newInstance(activity, R.string.account_reset_password_title, 0,
        				R.string.dialog_fragment_custom_send, android.R.string.cancel, 0);
        // Set before show, because getText depends on a view with id editText being found once the
        // dialog's view is created.
        dialog.setLayoutRes(R.layout.dialog_fragment_custom_edit_text);
        dialog.setHelper(new ChoiceDialogHelper() {

			@Override
			public void onPositive() {
				String email = dialog.getText().trim();
				Bundle extras = new Bundle();
				extras.putString("e_email", email);
				// 39 FORGOT_PASSWORD; the reply reaches listeners as onSignal.
				controller.sendRequest(39, extras);
			}	
        });
        dialog.show(fm, "dialog");
	}
	
	/**
	 * The message becomes the dialog title, and the generic server-error string becomes its body.
	 */
	public static void showErrorDialog(Activity activity, String message) {
		showCustomDialog(activity, message, StringResources.getInstance(activity).getString(R.string.toast_server_error));
	}
	
	/**
	 * Shows a one-button message dialog built from literal strings.
	 */
	public static void showCustomDialog(Activity activity, String title, String message) {
		FragmentManager fm = activity.getFragmentManager();
        CustomDialogFragment frag = CustomDialogFragment.newInstance(title, message);
        frag.show(fm, "dialog");
	}

	public static void shouldShowRatePrompt(String appName, String appRateDescription, String noButton, String laterButton, String yesButton, Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (preferences.getBoolean(shouldRateAppKey, true)) {
		}
	}
}
