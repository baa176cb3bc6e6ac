/*
 * Clears the pager's scroll state to 0 through its static setter, then calls populate, which
 * therefore runs with the state already cleared.
 */
package app.ui;

import ly.secret.android.ui.widget.AdvancedViewPager;

public class PagerResetRunnable implements Runnable {
   final AdvancedViewPager pager;

   public PagerResetRunnable(AdvancedViewPager pager) {
      this.pager = pager;
   }

   public void run() {
      AdvancedViewPager.setScrollState(this.pager, 0);
      this.pager.populate();
   }
}
