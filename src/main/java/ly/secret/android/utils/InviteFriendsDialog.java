/*
 * Builds a dialog without a title that offers SMS, email, whatsapp, facebook, twitter and a
 * generic share chooser, and logs events through MixPanel.getInstance for the choices. showDialog
 * wires each button. The facebook button starts a login through facebook.a(loginListener), whose
 * b() callback then publishes a Feed through publishListener. The dialog created by showDialog is
 * kept in the dialog field so that dismiss can close it later. inviteText is loaded once in the
 * constructor and reused for the formatted share message and for the Feed.
 */
package ly.secret.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import ly.secret.android.R;
import ly.secret.android.facebooksdkhelper.Permission;
import ly.secret.android.facebooksdkhelper.SimpleFacebook;
import ly.secret.android.facebooksdkhelper.entities.Feed;
import ly.secret.android.facebooksdkhelper.listener.OnLoginListener;
import ly.secret.android.facebooksdkhelper.listener.OnPublishListener;
import ly.secret.android.ui.widget.DialogShower;

public class InviteFriendsDialog implements DialogShower {

    /**
     * Holds only the most recently shown dialog. A dialog from an earlier showDialog call can no
     * longer be closed through dismiss.
     */
    private Dialog dialog;
    Activity activity;
    SimpleFacebook facebook;
    String inviteText;

    /**
     * b() builds a Feed from inviteText and the download link and publishes it with
     * publishListener. a(Throwable) logs the error and shows a long toast. The other callbacks do
     * nothing, so those outcomes end silently.
     */
    OnLoginListener loginListener = new OnLoginListener() {

        @Override
        public void b() {
            Log.i("FacebookInvite", "Logged in");
            Feed feed = new Feed.Builder()
                    .a(inviteText)
                    .b("http://app.example/download").a();

            facebook.a(feed, true, publishListener);
        }

        @Override
        public void a() {
        }

        @Override
        public void a(String reason) {
        }

        @Override
        public void a(Throwable throwable) {
            Log.e("FacebookInvite", "Login Failed", throwable);
            Toast.makeText(activity, "Something went wrong, try again later.",
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void a(Permission.Type type) {
        }
    };

    /**
     * Both a(Object) and a(String) log a MixPanel event and then pass the response on to the
     * OnPublishListener superclass implementation.
     */
    OnPublishListener publishListener = new OnPublishListener() {

        @Override
        public void a(Object response) {
            // Casts the response to String for logging; handleSuccess then forwards it to the
            // superclass a(Object).
            handleSuccess((String) response);
        }

        public void handleSuccess(String response) {
            Log.d("FacebookInvite", "success response: " + response);
            MixPanel.getInstance(activity).logEvent(
                    "Invite via Facebook Native Done");

            super.a((Object) response);
        }

        @Override
        public void a(String response) {
            Log.d("FacebookInvite", "failure response: " + response);
            MixPanel.getInstance(activity).logEvent(
                    "Invite via Facebook Native Cancelled");
            super.a(response);
        }

    };

    public InviteFriendsDialog(Activity activity) {
        this.activity = activity;
        facebook = SimpleFacebook.a(activity);
        // Read once here, so every later showDialog call reuses the same text.
        inviteText = S.getInstance(this.activity).getString(2131558563);
    }

    public void showDialog() {
        final Dialog dialog = new Dialog(activity);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.windowAnimations = 2131623943;
        // Must come before setContentView, because Android only accepts requestWindowFeature
        // before content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(2130903114);

        // Fills the named placeholders invite_text and invite_url. This message is used by SMS and
        // whatsapp, while email and more send separate fixed strings.
        final String inviteMessage = S.getInstance(activity).format(2131558573, "invite_text",
                this.inviteText, "invite_url", "http://app.example/download");

        final TextView emailButton = (TextView) dialog.findViewById(R.id.email_button);

        TextView smsButton = (TextView) dialog.findViewById(R.id.sms_button);

        TextView facebookButton = (TextView) dialog
                .findViewById(R.id.facebook_button);

        TextView twitterButton = (TextView) dialog
                .findViewById(R.id.twitter_button);

        TextView whatsappButton = (TextView) dialog
                .findViewById(R.id.whatsapp_button);

        TextView moreButton = (TextView) dialog
                .findViewById(R.id.more_button);

        TextView moreIcon = (TextView) dialog
                .findViewById(R.id.more_icon);

        View whatsappLabel = dialog
                .findViewById(R.id.whatsapp_label);

        View whatsappContainer = dialog
                .findViewById(R.id.whatsapp_container);

        // When the com.whatsapp package is installed, its button takes the place of moreButton.
        // Otherwise the whatsapp container and label are hidden and moreButton stays.
        if(Util.isPackageInstalled(activity, "com.whatsapp")) {
            moreButton.setVisibility(View.GONE);
            
        } else {
            whatsappContainer.setVisibility(View.GONE);
            whatsappLabel.setVisibility(View.GONE);
        }

        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.shareViaSms(activity, inviteMessage, null);
                MixPanel.getInstance(activity)
                        .logEvent("Invite via SMS Native");
                dialog.dismiss();
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareViaWhatsApp(inviteMessage);
                dialog.dismiss();
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Only starts the login. Publishing happens later in loginListener.b(), and the
                // dialog is dismissed at once without waiting for it.
                facebook.a(loginListener);

                dialog.dismiss();

            }
        });

        // Email, unlike the other buttons, does not dismiss the dialog, so it stays open behind
        // the started activity. It shares request code 23553 with the whatsapp share.
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MixPanel.getInstance(activity).logEvent(
                        "Invite via Email Native");

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("plain/text");
                i.putExtra(Intent.EXTRA_SUBJECT, S.getInstance(activity).getString(2131558570));
                i.putExtra(Intent.EXTRA_TEXT,
                        S.getInstance(activity).getString(2131558569));
                activity.startActivityForResult(i, 23553);
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MixPanel.getInstance(activity).logEvent(
                        "Invite via Twitter Native");
                String tweet = S.getInstance(activity).getString(2131558741);
                TwitterUtil.getInstance().shareOnTwitter(activity, tweet, true);

                dialog.dismiss();
            }
        });

        // A single listener serves both moreIcon and moreButton. moreIcon is never hidden here, so
        // the chooser stays reachable even when moreButton is gone.
        View.OnClickListener moreListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MixPanel.getInstance(activity).logEvent(
                        "Invite via More");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, S.getInstance(activity).getString(2131558570));
                sendIntent.putExtra(Intent.EXTRA_TEXT, S.getInstance(activity).getString(2131558569));
                sendIntent.setType("text/plain");
                activity.startActivity(Intent.createChooser(sendIntent, S.getInstance(activity).getString(2131558574)));
                dialog.dismiss();
            }
        };

        moreIcon.setOnClickListener(moreListener);

        moreButton.setOnClickListener(moreListener);

        this.dialog = dialog;

        // Any exception from show is printed and swallowed, and this.dialog still refers to the
        // dialog that was not shown.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks installation again at click time. If the package is missing, only a short toast
     * appears and no event is logged.
     */
    final void shareViaWhatsApp(String inviteMessage) {

        if (Util.isPackageInstalled(activity, "com.whatsapp")) {

            MixPanel.getInstance(activity).logEvent("Invite via WhatsApp Native");

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // setPackage limits the share to activities of that one package.
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_TEXT, inviteMessage);
            this.activity.startActivityForResult(Intent.createChooser(sendIntent, S.getInstance(activity).getString(2131558574)), 23553);
        } else {
            Toast.makeText(activity, S.getInstance(activity).getString(2131558765), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Does nothing before showDialog has run.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
