/*
 * Declares one no-argument method, showDialog, for implementers to provide.
 */
package ly.secret.android.ui.widget;

public interface DialogShower {
	public void showDialog();
}
