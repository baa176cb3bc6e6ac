/*
 * Minimal holder class exposing one public itemView field.
 */
package ly.secret.android.adapters;

import android.view.View;

public class BasePostViewHolder {
    public View itemView;
}
