/*
 * Orders pager items by ascending index. For indexes 2 and 5, compare returns -3, so the first
 * item comes first.
 */
package app.ui;

import java.util.Comparator;

import ly.secret.android.ui.widget.AdvancedViewPager;

public final class PageOrderComparator implements Comparator<AdvancedViewPager.PageItem> {
   public int compare(AdvancedViewPager.PageItem lhs, AdvancedViewPager.PageItem rhs) {
      return lhs.index - rhs.index;
   }
}
