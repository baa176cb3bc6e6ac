/*
 * Shows a simple message dialog with a title, a body text and one OK button that dismisses it. The
 * two factories differ only in taking literal strings or string resource ids. Both store the text
 * in the fragment arguments, which onCreate copies into fields so that onCreateView can fill the
 * title and body views.
 */
package ly.secret.android.ui.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ly.secret.android.R;
import ly.secret.android.utils.StringResources;

public class CustomDialogFragment extends DialogFragment {
	private static final String ARG_TITLE = "arg_title";
	private static final String ARG_CONTENT = "arg_content";
	
	private String title;
	private String content;
	
	public static CustomDialogFragment newInstance(String title, String content) {
		CustomDialogFragment fragment = new CustomDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CONTENT, content);
		fragment.setArguments(args);
		return fragment;
	}
	
	public static CustomDialogFragment newInstanceFromResources(Context context, int title, int message) {
		CustomDialogFragment fragment = new CustomDialogFragment();
		Bundle args = new Bundle();
		StringResources resources = StringResources.getInstance(context);
		args.putString(ARG_TITLE, resources.getString(title));
		args.putString(ARG_CONTENT, resources.getString(message));
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		if (args != null) {
			// Missing keys leave null, which the TextViews then show as empty text.
			title = args.getString(ARG_TITLE, null);
			content = args.getString(ARG_CONTENT, null);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// For a dialog the container is null, so inflate returns the layout's root instead of
		// attaching it.
		View v = inflater.inflate(R.layout.dialog_fragment_custom, container);
		
		Dialog dialog = getDialog();

	    // The window animation and the no-title feature are set here, before the fragment attaches
	    // this view as the dialog's content. Because the feature hides the system title, the title
	    // text is also put into the layout's own title view.
	    dialog.getWindow().getAttributes().windowAnimations = R.style.LYDialogAnimation;
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setTitle(title);
		
		TextView titleView = (TextView)v.findViewById(R.id.title);
		// The body text goes into the view with id editText, used here as a plain TextView.
		TextView contentView = (TextView)v.findViewById(R.id.editText);
		Button okButton = (Button)v.findViewById(R.id.ok_button);
		
		contentView.setText(content);
		titleView.setText(title);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return v;
	}
}
