package ly.secret.android.ui.promo;

import android.content.Context;
import android.webkit.JavascriptInterface;

import ly.secret.android.model.Promo;
import ly.secret.android.model.PromoAction;

/**
 * The "secret_hooks" object of a web promo card: the page runs the promo's own actions (as its
 * buttons would) and dismisses the card. Page calls arrive off the main thread, so each is posted
 * to the card's view.
 */
public class PromoJavascriptHook {
    private final Context context;
    private final String sessionId;
    private final PromoClickListener clickListener;
    private final Promo promo;
    private final PromoViewHolder holder;

    public PromoJavascriptHook(Context context, String sessionId, PromoClickListener clickListener,
            Promo promo, PromoViewHolder holder) {
        this.context = context;
        this.sessionId = sessionId;
        this.clickListener = clickListener;
        this.promo = promo;
        this.holder = holder;
    }

    /**
     * Runs the promo action whose ActionId matches; an unknown id does nothing.
     */
    @JavascriptInterface
    public void performAction(String actionId) {
        for (final PromoAction action : promo.arguments.actions) {
            if (action.ActionId != null && action.ActionId.equals(actionId)) {
                holder.rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        clickListener.handleAction(context, promo, action, holder);
                    }
                });
                return;
            }
        }
    }

    @JavascriptInterface
    public void dismiss() {
        holder.rootView.post(new Runnable() {
            @Override
            public void run() {
                clickListener.dismiss(holder);
            }
        });
    }

    @JavascriptInterface
    public String getSessionId() {
        return sessionId;
    }
}
