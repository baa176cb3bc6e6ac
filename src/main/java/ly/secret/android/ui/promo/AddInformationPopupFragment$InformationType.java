/*
 * Lists the two kinds of data the add-information popup collects, each tied to the layout it
 * inflates.
 */
package ly.secret.android.ui.promo;

import ly.secret.android.R;

public enum AddInformationPopupFragment$InformationType {
	PHONE(R.layout.fragment_add_phone),
	EMAIL(R.layout.fragment_add_email);

	private int layoutId;

	AddInformationPopupFragment$InformationType(
			int laoutId) {

		this.layoutId = laoutId;
	}

	public int getLayoutId() {
		return layoutId;
	}
}
