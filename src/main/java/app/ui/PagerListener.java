/*
 * Declares no members of its own; it only names the extended pager callback type.
 */
package app.ui;

import android.support.v4.view.ViewPager;

public interface PagerListener extends ViewPager.aux {
}
