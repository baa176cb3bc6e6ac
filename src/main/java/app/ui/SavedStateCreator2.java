/*
 * Parcelable creator for the pager's saved state. createFromParcel and newArray each hand off to a
 * named helper. Restoring builds a SavedState from the parcel with the given class loader, and
 * newArray returns an array of nulls of the requested size.
 */
package app.ui;

import android.os.Parcel;

import ly.secret.android.ui.widget.AdvancedViewPager;

public final class SavedStateCreator2 implements ParcelableCreator<AdvancedViewPager.SavedState> {
   public AdvancedViewPager.SavedState createFromParcel(Parcel in, ClassLoader loader) {
      return this.createSavedState(in, loader);
   }

   public AdvancedViewPager.SavedState createSavedState(Parcel in, ClassLoader loader) {
      return new AdvancedViewPager.SavedState(in, loader);
   }

   public AdvancedViewPager.SavedState[] createSavedStateArray(int size) {
      return new AdvancedViewPager.SavedState[size];
   }

   public AdvancedViewPager.SavedState[] newArray(int size) {
      return this.createSavedStateArray(size);
   }
}
