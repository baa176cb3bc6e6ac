/*
 * Choice dialog with a text field. The factory turns five string resource ids into strings and
 * stores them under arg_ keys, the first two matching the keys CustomDialogFragment uses. View
 * creation looks up the EditText with id editText in whatever view the superclass returns, and
 * getText reads it back. Callers therefore set a layout containing that id before showing, as
 * showEditTextDialog does.
 */
package ly.secret.android.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ly.secret.android.R;
import ly.secret.android.utils.StringResources;

public class CustomChoiceEditTextDialog extends CustomChoiceDialogFragment {

	private EditText input;
	
	public static CustomChoiceEditTextDialog newInstance(Context context,
			int title, int content, int yesButton, int noButton, int neutralButton) {
		CustomChoiceEditTextDialog fragment = new CustomChoiceEditTextDialog();
		Bundle args = new Bundle();
		StringResources resources = StringResources.getInstance(context);
		args.putString("arg_title", resources.getString(title));
		args.putString("arg_content", resources.getString(content));
		args.putString("arg_yes_text", resources.getString(yesButton));
		args.putString("arg_no_text", resources.getString(noButton));
		args.putString("arg_neutral_text", resources.getString(neutralButton));
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		if (v != null) {
			input = (EditText) v.findViewById(R.id.editText);
		}
		return v;
	}
	
	/**
	 * Returns null until onCreateView has found the field; otherwise returns its current contents,
	 * untrimmed.
	 */
	public String getText() {
		return input != null ? input.getText().toString() : null;
	}
}
