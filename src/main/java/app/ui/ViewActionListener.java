/*
 * Callback reporting an action on the item at a position, with its view.
 */
package app.ui;

import android.view.View;

public interface ViewActionListener
{

    public abstract void onItemAction(int i, View view);
}
