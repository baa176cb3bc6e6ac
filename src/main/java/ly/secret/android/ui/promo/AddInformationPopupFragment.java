/*
 * A dialog that asks for a phone number or an email, checks it locally, and sends it to
 * AppController for a server check. The type travels through the arguments Bundle from
 * newInstance, and attach must supply the promo holder and click listener before the dialog shows,
 * because the reply listener reads both. The listener is registered in onCreate and removed in
 * onDestroy, and a reply that arrives while the dialog is not resumed waits in heldReply until
 * onResume runs it.
 */
package ly.secret.android.ui.promo;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import ly.secret.android.R;
import ly.secret.android.ui.widget.CustomAddPhoneNumberView;
import ly.secret.android.utils.SLYPhoneUtil;

import app.ui.AppController;

public class AddInformationPopupFragment extends DialogFragment implements View.OnClickListener {
	private Dialog dialog;
	ProgressBar progressBar;
	Button submitButton;
	private Button cancelButton;
	PromoViewHolder holder;
	PromoClickListener clickListener;

	AddInformationPopupFragment$InformationType type;

	private AddInformationPopupFragment$AddInformationListener sessionListener;
	Runnable heldReply;

	/**
	 * The type is stored as a Serializable under arg_type, and onCreate reads it back from the
	 * same key.
	 */
	public static AddInformationPopupFragment newInstance(AddInformationPopupFragment$InformationType type) {
		AddInformationPopupFragment fragment = new AddInformationPopupFragment();
		Bundle args = new Bundle();
		args.putSerializable("arg_type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();

		/** Prepare session listener **/
		this.sessionListener = new AddInformationPopupFragment$AddInformationListener(this);

		/** Add session listener to callback **/
		AppController.getInstance(getActivity()).addListener(this.sessionListener);

		if (args != null) {
			type = (AddInformationPopupFragment$InformationType) args.getSerializable("arg_type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		dialog = getDialog();
        dialog.getWindow().getAttributes().windowAnimations =
                R.style.DialogAnimation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Depends on onCreate having already read type from the arguments, since it picks the
        // layout to inflate.
        View rootView = inflater.inflate(type.getLayoutId(), container);
        submitButton = (Button) rootView.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);

        cancelButton = (Button) rootView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		/** Handle a reply that came while the popup was away **/
		if (heldReply != null) {
			// The field is cleared before the reply runs, so one stored reply runs at most once.
			Runnable reply = heldReply;
			heldReply = null;
			reply.run();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		/** Remove session listener to callback **/
        AppController.getInstance(getActivity()).removeListener(this.sessionListener);
	}

	@Override
	public void onClick(View v) {
		// Submit reads the input view that matches type, because the two layouts hold different
		// views; cancel clears the holder's transient state before closing, matching what the
		// reply listener does.
		switch(v.getId()) {
			case R.id.submit_button:
				switch(type) {
					case PHONE:
						CustomAddPhoneNumberView view = (CustomAddPhoneNumberView) dialog.findViewById(R.id.add_phone_view);
						String string = view.getString();
						submitPhone(string);
					break;
					case EMAIL:
						EditText emailView = (EditText) dialog.findViewById(R.id.email);
						String email = emailView.getText().toString();
						submitEmail(email);
					break;
				}
			break;
			case R.id.cancel_button:
				if (holder != null) {
					holder.rootView.setHasTransientState(false);
				}
				dialog.dismiss();
			break;
		}
	}

	/**
	 * Call before show: flags the promo row as having transient state so it is kept while the
	 * popup is open, until cancel or the reply listener clears the flag.
	 */
	public void attach(
			PromoClickListener promoClickListener,
			PromoViewHolder promoViewHolder) {

		clickListener = promoClickListener;
		holder = promoViewHolder;

		holder.rootView.setHasTransientState(true);
	}

	/**
	 * Only a valid number is canonicalized and sent; blank button text plus a visible progress bar
	 * mark the request as in flight until the reply listener resets them. Invalid input only shows
	 * a toast and sends nothing.
	 */
	private void submitPhone(String updatedPhone) {
		if (SLYPhoneUtil.isValidPhone(updatedPhone)) {
			progressBar.setVisibility(View.VISIBLE);
			submitButton.setText("");
			String canonicalizedPhoneNumber = SLYPhoneUtil.canonicalizePhoneNumber(updatedPhone,
					getActivity());
			AppController.getInstance(getActivity()).checkPhone(canonicalizedPhoneNumber);
		} else {
			Toast.makeText(getActivity(), R.string.invalid_add_phone_string, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Same flow as submitPhone, except that the email is sent exactly as typed, without
	 * canonicalizing.
	 */
	private void submitEmail(String updatedEmail) {
		if (SLYPhoneUtil.isValidEmail(updatedEmail)) {
			progressBar.setVisibility(View.VISIBLE);
			submitButton.setText("");
			AppController.getInstance(getActivity()).checkEmail(updatedEmail);
		} else {
			Toast.makeText(getActivity(), R.string.invalid_add_email_string, Toast.LENGTH_SHORT)
					.show();
		}
	}
}
