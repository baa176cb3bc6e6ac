package ly.secret.android.ui.feed;

import android.os.Bundle;
import android.view.View;

/**
 * Implemented by the screen whose FeedAdapter shows promo cards: it carries out the cards'
 * dismiss, compose, share and refresh buttons.
 */
public interface PromoHost {

    public void hidePromo(View promoView, String promoId);

    public void beginCompose(Bundle extras);

    public void share(String text, String url);

    public void refreshStream(boolean scrollToTop, boolean showProgress);
}
