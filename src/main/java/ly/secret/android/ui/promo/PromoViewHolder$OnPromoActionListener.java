/*
 * Callbacks through which promo cards pass user actions to their host: share, dismiss, begin
 * compose, refresh the stream, enable nearby and reload a card.
 */
package ly.secret.android.ui.promo;

import android.os.Bundle;

public interface PromoViewHolder$OnPromoActionListener {
    public void onShare(String text, String url);

    public void onDismiss(PromoViewHolder holder);

    public void onBeginCompose(PromoViewHolder holder, Bundle data);

    public void onRefreshStream();

    public void onEnableNearby();

    public void onReload(PromoViewHolder holder);
}
