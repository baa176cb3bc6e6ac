/*
 * Shows a five-button share dialog and sends the chosen share through the matching helper or an
 * Android send intent. showDialog stores the quoted text and the URL in the shareText and shareUrl
 * fields, and the button handlers and Facebook listeners read them later, so showDialog must run
 * before any of them. Each button logs an analytics event and dismisses the dialog. The Facebook
 * path takes two steps: the button hands loginListener to the helper, and that listener's b
 * callback builds a Feed from the stored fields and publishes it through publishListener, which
 * logs another event when it succeeds.
 */
package ly.secret.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import ly.secret.android.R;
import ly.secret.android.facebooksdkhelper.SimpleFacebook;
import ly.secret.android.facebooksdkhelper.Permission;
import ly.secret.android.facebooksdkhelper.entities.Feed;
import ly.secret.android.facebooksdkhelper.listener.OnLoginListener;
import ly.secret.android.facebooksdkhelper.listener.OnPublishListener;
import ly.secret.android.utils.Log;
import ly.secret.android.utils.MixPanel;
import ly.secret.android.utils.S;
import ly.secret.android.utils.TwitterUtil;
import ly.secret.android.utils.Util;

public class ShareActions {

    SimpleFacebook facebook;
    Context context;
    /**
     * Filled by showDialog and read later by callbacks, so each call to showDialog replaces what
     * any pending share will use.
     */
    String shareText;
    String shareUrl;

    public ShareActions(Activity context) {
        this.context = context;

        // One helper is obtained per instance and serves every Facebook share started from this
        // object's dialogs.
        facebook = SimpleFacebook.a(context);


    }

    // Facebook

    OnLoginListener loginListener = new OnLoginListener() {

        @Override
        public void a() {

        }

        // The only login callback that publishes; it reads the fields at the moment it runs, so a
        // later showDialog call made before it fires changes what gets posted.
        @Override
        public void b() {
            Log.info("FacebookShare", "Logged in");

            Feed feed = new Feed.Builder()
                    .a(shareText)
                    .b(shareUrl)
                    .a();
            facebook.a(feed, true, publishListener);
        }

        @Override
        public void a(String error) {
        }

        // Only this failure callback tells the user; the String error and the other callbacks do
        // nothing.
        @Override
        public void a(Throwable throwable) {
            Log.error("FacebookShare", "Login Failed", throwable);
            Toast.makeText(context, "Something went wrong, try again later.", Toast.LENGTH_LONG).show();
        }

        @Override
        public void a(Permission.Type type) {
        }

    };

    OnPublishListener publishListener = new OnPublishListener() {

        @Override
        public void a(Object t) {
            // The cast expects the publish result to be a String; any other type throws
            // ClassCastException here.
            onSuccessResponse((String) t);
        }

        public void onSuccessResponse(String t) {
            Log.debug("FacebookShare", "success response: " + t);
            MixPanel.getInstance(context).logEvent("Share via Facebook Native Success");
            super.a((Object) t);
        }

        @Override
        public void a(String error) {
            Log.debug("FacebookShare", "failure response: " + error);
            super.a(error);
        }
    };

    /**
     * Builds and shows a fresh dialog each time; the text and URL are stored on the instance
     * rather than only captured, because the Facebook listeners need them after the dialog is
     * gone.
     */
    public void showDialog(final String secretText, final String shareUrl) {
        final Dialog dialog = new Dialog(context);
        // requestWindowFeature has to come before setContentView, which Android enforces by
        // throwing if the content is already set.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.share_dialog);

        // Example: secretText hi becomes "hi" with the quotes included; null or empty gives an
        // empty string, so Twitter then receives a space followed by the URL.
        shareText = TextUtils.isEmpty(secretText) ? "" : "\"" + secretText + "\"";
        this.shareUrl = shareUrl;

        TextView whatsAppBtn = (TextView) dialog.findViewById(R.id.whats_app_btn);
        TextView textBtn = (TextView) dialog.findViewById(R.id.text_btn);
        TextView facebookBtn = (TextView) dialog.findViewById(R.id.facebook_btn);
        TextView twitterBtn = (TextView) dialog.findViewById(R.id.twitter_btn);
        TextView moreBtn = (TextView) dialog.findViewById(R.id.more_btn);

        //Twitter
        twitterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MixPanel.getInstance(context).logEvent("Share via Twitter Native");
                // ShareActions.this.shareUrl names the field, not the parameter; both hold the
                // same value because the field was just assigned.
                TwitterUtil.getInstance().shareOnTwitter(context, shareText + " " + ShareActions.this.shareUrl, false);
                dialog.dismiss();

            }
        });


        //Text Message
        textBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Util.shareViaSms(context, shareText, ShareActions.this.shareUrl);
                MixPanel.getInstance(context).logEvent("Share via Text");
                dialog.dismiss();
            }
        });
        //Whats app
        whatsAppBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MixPanel.getInstance(context).logEvent("Share via WhatsApp");
                shareToWhatsApp();
                dialog.dismiss();


            }
        });

        //Facebook
        facebookBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands loginListener to the helper; the post is built and sent later from that
                // listener, after this dialog has already been dismissed.
                facebook.a(loginListener);
                MixPanel.getInstance(context).logEvent("Share via Facebook Native");
                dialog.dismiss();

            }
        });

        //More
        moreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MixPanel.getInstance(context).logEvent("Share via More");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                        S.getInstance(context).getString(R.string.share_title));
                // Unlike the WhatsApp path, this passes the raw secretText and the parameter
                // shareUrl, not the quoted shareText field, into the share_text resource.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        S.getInstance(context).format(R.string.share_text, "secret_text",
                                secretText, "share_url", shareUrl));
                sendIntent.setType("text/plain");
                // The chooser lets the user pick any app that handles a text/plain ACTION_SEND.
                context.startActivity(Intent.createChooser(sendIntent,
                        S.getInstance(context).getString(R.string.share_chooser_title)));
                dialog.dismiss();
            }
        });

        // A failure in show, such as a BadTokenException when the Activity's window is gone, is
        // printed and swallowed, so the dialog just does not appear.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The package check comes first so no intent is started when the app is absent; the intent is
     * then pinned to that package but still wrapped in a chooser with its own title.
     */
    final void shareToWhatsApp() {
        if (Util.isPackageInstalled(context, "com.whatsapp")) {
            String message = S.getInstance(context).format(R.string.share_text, "secret_text",
                    shareText, "share_url", shareUrl);
            Intent whatsapp = new Intent(Intent.ACTION_SEND);
            whatsapp.setType("text/plain");
            whatsapp.setPackage("com.whatsapp");
            whatsapp.putExtra(Intent.EXTRA_TEXT, message);
            context.startActivity(Intent.createChooser(whatsapp,
                    S.getInstance(context)
                            .getString(R.string.share_whats_app_chooser_title)));
        } else {
            Toast.makeText(context,
                    S.getInstance(context).getString(R.string.whatsapp_not_installed),
                    Toast.LENGTH_SHORT).show();

        }
    }
}
