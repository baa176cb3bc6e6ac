/*
 * Callback base for CustomChoiceDialogFragment; every hook is empty, so subclasses override only
 * the outcomes they care about.
 */
package ly.secret.android.ui.widget;

public abstract class ChoiceDialogHelper {
	public void onPositive() {

	}
	
	public void onNegative() {
	
	}
	
	public void onNeutral() {
	
	}

	public void onCancelled() {
	
	}
}
