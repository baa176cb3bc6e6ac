/*
 * Marker type for page indicators; it adds nothing beyond ViewPager page-change callbacks.
 */
package ly.secret.android.ui.newuser;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

}
