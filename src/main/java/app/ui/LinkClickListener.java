/*
 * Routes a view click to a link callback: onLink receives the URL when the link info reports
 * itself valid, otherwise onNoLink fires, so exactly one callback method runs per click.
 */
package app.ui;

import android.view.View;

import ly.secret.android.utils.LinkUtils;

public final class LinkClickListener implements View.OnClickListener {
    final LinkUtils.LinkCallback clickCallback;
    final LinkUtils.LinkInfo linkData;

    public LinkClickListener(LinkUtils.LinkInfo linkData, LinkUtils.LinkCallback clickCallback) {
        this.linkData = linkData;
        this.clickCallback = clickCallback;
    }

    @Override
    public void onClick(View view) {
        if (this.linkData.isValid()) {
            this.clickCallback.onLink(this.linkData.getUrl());
            return;
        }
        this.clickCallback.onNoLink();
    }
}
