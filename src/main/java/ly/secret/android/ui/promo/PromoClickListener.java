/*
 * Routes clicks on a promo card's two action buttons and its footer to behaviour chosen by the
 * promo's data. Each clicked view carries its PromoViewHolder as tag, which supplies the promo;
 * the buttons map to the first and second entries of its action list, and handleAction dispatches
 * on the action's ButtonAction string. Most actions log a MixPanel event and then call the
 * OnPromoActionListener, ask AppController to act, open a page, start Facebook login or show the
 * add-information popup. The card is then dismissed whenever the action's DismissAfterAction flag
 * is set.
 */
package ly.secret.android.ui.promo;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import java.util.HashMap;

import ly.secret.android.R;
import ly.secret.android.facebooksdkhelper.SimpleFacebook;
import ly.secret.android.model.Promo;
import ly.secret.android.model.PromoAction;
import ly.secret.android.ui.widget.DialogShower;
import ly.secret.android.utils.FacebookUtils;
import ly.secret.android.utils.Log;
import ly.secret.android.utils.MixPanel;
import ly.secret.android.utils.Util;

import app.ui.AppController;

public class PromoClickListener implements android.view.View.OnClickListener {
    private WebView webView;
    private DialogShower dialogShower;
    private SimpleFacebook facebook;
    /**
     * Set on each handleAction call; the fb-connect branch reads it back from this field.
     */
    private Context context;
    private PromoViewHolder$OnPromoActionListener actionListener;

    public PromoClickListener(DialogShower dialogShower,
            PromoViewHolder$OnPromoActionListener actionListener) {

        this.dialogShower = dialogShower;
        this.actionListener = actionListener;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(View v) {
        // PromoViewHolder's bindButton and bindActionView put the holder in the tag; a clicked
        // view without that tag would fail on this cast.
        PromoViewHolder promoHolder = (PromoViewHolder) v.getTag();
        Promo promo = promoHolder.promo;

        switch (v.getId()) {
            case R.id.promo_action_button:
                // The first button uses action index 0 and the second uses index 1; bindButton
                // shows the second button only when the list has at least two entries.
                PromoAction action1 = promo.arguments.actions.get(0);
                handleAction(v.getContext(), promo, action1, promoHolder);
            break;
            case R.id.promo_second_action_button:
                PromoAction action2 = promo.arguments.actions.get(1);
                handleAction(v.getContext(), promo, action2, promoHolder);
            break;
            case R.id.promo_footer:
                // Reload is chosen over dismiss when both flags are set, which matches the icon
                // bindActionView picked. Only icebreaker promos log the reload event.
                if (promo.arguments.reloadable) {
                    if ("icebreaker".equals(promo.type)) {
                        MixPanel.getInstance(v.getContext()).trackWithProperties(
                                "Icebreaker Promo Reload Pressed",
                                MixPanel.promoProperties(promo));
                    }
                    actionListener.onReload(promoHolder);
                } else if (promo.arguments.dismissible) {
                    actionListener.onDismiss(promoHolder);
                }
            break;
            default:
            break;
        }
    }

    /**
     * Dispatch is a switch on the ButtonAction string, so an unknown value runs none of the cases
     * but still reaches the DismissAfterAction check at the end.
     */
    public void handleAction(Context context, Promo promo, PromoAction action,
            PromoViewHolder holder) {
        Log.d("s", "handling action: " + action.ButtonAction);

        /** Fill the context **/
        this.context = context;

        switch (action.ButtonAction) {
            // Share and compose events add the button action and action id to the promo's property
            // map before tracking, unlike the other actions.
            case "begin-share": {
                HashMap<String, Object> props_sharePressed = MixPanel.promoProperties(promo);
                props_sharePressed.put("PromoButtonAction", action.ButtonAction);
                props_sharePressed.put("PromoActionId", action.ActionId);
                MixPanel.getInstance(context).trackWithProperties("Share Pressed",
                        props_sharePressed);

                actionListener.onShare(action.ShareText, action.ShareUrl);

            }
            break;
            case "invite-friends": {
                MixPanel.getInstance(context).trackWithProperties("Invite Friends",
                        MixPanel.promoProperties(promo));
                if (dialogShower != null) {
                    dialogShower.showDialog();
                }
            }
            break;
            case "send-verification-text": {
                MixPanel.getInstance(context).trackWithProperties(
                        "Resent Verification SMS",
                        MixPanel.promoProperties(promo));
                AppController.getInstance(context).performPromoAction(
                        "send-verification-text", promo);
            }
            break;
            case "send-verification-email": {
                MixPanel.getInstance(context).trackWithProperties(
                        "Resent Verification Email",
                        MixPanel.promoProperties(promo));
                AppController.getInstance(context).undoPromoAction(
                        "send-verification-email", promo);
            }
            break;
            case "dismiss": {
                actionListener.onDismiss(holder);
            }
            break;
            case "begin-compose": {
                HashMap<String, Object> props_composePressed = MixPanel.promoProperties(promo);
                props_composePressed.put("PromoButtonAction", action.ButtonAction);
                props_composePressed.put("PromoActionId", action.ActionId);
                MixPanel.getInstance(context).trackWithProperties(
                        "Begin Compose", props_composePressed);

                // Compose settings reach the listener in a Bundle under fixed keys, which the
                // receiver must read back with the same names.
                Bundle data = new Bundle();
                data.putString("compose-color-name", action.ComposeColorName);
                data.putString("compose-text-prefill",
                        action.ComposeTextPrefix);
                data.putString("compose-texture-name",
                        action.ComposeTextureName);

                actionListener.onBeginCompose(holder, data);
            }
            break;
            case "refresh-stream": {
                MixPanel.getInstance(context).trackWithProperties(
                        "Refresh Stream",
                        MixPanel.promoProperties(promo));
                actionListener.onRefreshStream();
            }
            break;
            case "enable-nearby": {
                HashMap<String, Object> props_nearbyEnabled = MixPanel.promoProperties(promo);
                MixPanel.getInstance(context).trackWithProperties(
                        "Enable Nearby",
                        props_nearbyEnabled);

                actionListener.onEnableNearby();
            }
            break;
            case "open-url": {
                MixPanel.getInstance(context).trackWithProperties(
                        "Open URL", MixPanel.promoProperties(promo));
                Util.openUrlInWebView(context, promo.arguments.url);
            }
            break;
            case "manage-account": {
                MixPanel.getInstance(context).trackWithProperties(
                        "Manage Account", MixPanel.promoProperties(promo));
                Util.openAccountPage(context);
            }
            break;
            case "fb-connect": {
                MixPanel.getInstance(this.context).trackWithProperties(
                        "Connect Facebook", MixPanel.promoProperties(promo));

                MixPanel.getInstance(this.context).trackWithStringProperty(
                        "Facebook Authenticate",
                        "Method",
                        "SDK");

                // Both Facebook calls cast the context to Activity, so this action works only when
                // the clicked view belongs to an Activity; the SimpleFacebook instance is kept in
                // a field while login runs.
                this.facebook = SimpleFacebook.getInstance((Activity) context);
                this.facebook.login(FacebookUtils.createLoginListener(this.facebook,
                        (Activity) this.context, null, true, "promo"));
            }
            break;
            case "add-phone": {
                MixPanel.getInstance(context).trackWithProperties(
                        "Add Phone", MixPanel.promoProperties(promo));

                // The popup gets this listener and the holder before show, so a successful reply
                // can remove the card through dismiss(holder).
                AddInformationPopupFragment dialog = AddInformationPopupFragment.newInstance(AddInformationPopupFragment$InformationType.PHONE);
                dialog.attach(this, holder);

                // Uses the Activity's own fragment manager to show the popup under the tag fm.
                FragmentManager fm = ((Activity) context).getFragmentManager();
                dialog.show(fm, "fm");
            } break;
            case "add-email": {
                MixPanel.getInstance(context).trackWithProperties(
                        "Add Email", MixPanel.promoProperties(promo));

                AddInformationPopupFragment dialog = AddInformationPopupFragment.newInstance(AddInformationPopupFragment$InformationType.EMAIL);
                dialog.attach(this, holder);

                FragmentManager fm = ((Activity) context).getFragmentManager();
                dialog.show(fm, "fm");
            } break;
            default: {
                // noop
            }
        }

        // Runs after every branch, unknown actions included, so a flagged action both does its
        // work and removes the card.
        if (action.DismissAfterAction)
            dismiss(holder);
    }

    /**
     * Used by the add-information popup's reply listener; it only forwards the holder to
     * onDismiss.
     */
    public void dismiss(PromoViewHolder holder) {
        actionListener.onDismiss(holder);
    }
}
