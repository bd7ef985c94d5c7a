/*
 * A sign-in screen. It validates an email and password locally, saves the email to shared
 * preferences, and sends a login request through ApiUtils. The result comes back into
 * loginCallback, which moves the host activity to the booking summary or the account home
 * depending on the FROM_BUY_PROCESS argument, or shows a toast for the error codes -1 and -2. The
 * register button is passed to the host activity through a listener, and any other tagged click
 * opens the password-reset page in a browser. The fragment must be created with an arguments
 * bundle, and the host must be MainActivity implementing RegisterClickListener.
 */
package com.quavoza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavoza.utils.ApiUtils;
import com.quavoza.utils.AppUtils;
import com.quavoza.utils.ResponseObject;

import java.util.Locale;

public class FragmentAccountLogin extends Fragment implements View.OnClickListener {

	/**
	 * The argument key that decides where a successful login leads.
	 */
	public static final String FROM_BUY_PROCESS = "from_buy_process";
	boolean fromBuyProcess;

	private EditText vEmailAddress;
	private EditText vPassword;
	private Button vSignInButton;
	private Button vRegisterButton;
	private TextView vForgotPassword;

	Context mContext;

	AppUtils appu;


	FragmentAccountUpdateDetails.RegisterClickListener iRegisterClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_account_login, container, false);
		// getArguments() is dereferenced directly, so the fragment must always be given an
		// arguments bundle. A missing key reads as false.
		fromBuyProcess = getArguments().getBoolean(FROM_BUY_PROCESS);
		getResources().getIdentifier("home_bg".toLowerCase(Locale.getDefault()), "drawable", getActivity().getPackageName());

		mContext = getActivity();
		captureViews(rootView);

		ApiUtils apiu = new ApiUtils(mContext);
		appu = new AppUtils(mContext);
		// Registers this fragment with ApiUtils; the helper is local to this method.
		apiu.setFragmentAccountLogin(this);

		SharedPreferences settings = mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		settings.getString("emailAddress", "");
		settings.getInt("id", 0);
		settings.getString("login_session", "");

		// Throws ClassCastException unless the host activity implements RegisterClickListener.
		iRegisterClickListener = (FragmentAccountUpdateDetails.RegisterClickListener) mContext;

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)mContext).setDrawerHighlight(0, false);
	}

	private void captureViews(View v) {
		vEmailAddress = (EditText) v.findViewById(R.id.email_address);
		vPassword = (EditText) v.findViewById(R.id.password);
		vSignInButton = (Button) v.findViewById(R.id.sign_in);
		vSignInButton.setOnClickListener(this);
		vRegisterButton = (Button) v.findViewById(R.id.register);
		vRegisterButton.setOnClickListener(this);
		vForgotPassword = (TextView) v.findViewById(R.id.forgot_password);
		vForgotPassword.setOnClickListener(this);
	}

	/**
	 * Maps the login result code. 0 navigates away, -1 shows a generic error, and -2 shows "not
	 * recognised". Any other code changes nothing on screen.
	 */
	public void loginCallback(ResponseObject response) {

		if (response.result == 0) {
			if (fromBuyProcess == true) {
				Slog.d("LOGIN OK FROM BUY PROCESS");
				((MainActivity)mContext).moveToBookingSummary();
			} else {
				Slog.d("LOGIN OK NOT FROM BUY PROCESS");
				((MainActivity)mContext).moveToAccountHome(false);
			}
		} else if (response.result == -1) {
			Toast.makeText(mContext, mContext.getString(R.string.error_msg), Toast.LENGTH_LONG).show();
		} else if (response.result == -2) {
			Toast.makeText(mContext, mContext.getString(R.string.error)+"\n"+mContext.getString(R.string.login_not_recognised), Toast.LENGTH_LONG).show();
		}
	}

	public void onClick(View v) {
		// Sign-in runs only when getErrors finds no problems. Nothing is sent while a field is
		// still flagged.
		if ("sign_in".equals(v.getTag().toString())) {
			boolean anyErrors = getErrors();

			if (anyErrors == false) {
				String emailAddress = vEmailAddress.getText().toString().trim();
				SharedPreferences settings = mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// The email is saved before the request is sent, so it is stored whether or not
				// the login succeeds.
				editor.putString("emailAddress", emailAddress);
				editor.commit();

				ApiUtils apiu = new ApiUtils(mContext, true);
				apiu.setFragmentAccountLogin(this);
				// Both values are trimmed the same way getErrors trimmed them, so the checked
				// values are the ones sent.
				apiu.customerLogin(emailAddress, vPassword.getText().toString().trim());
			}
		} else if ("register".equals(v.getTag().toString())) {
			iRegisterClickListener.onRegisterClick(v);
		} else {
			// Any tag other than sign_in and register falls through to opening the password-reset
			// page.
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.coachline.example/forgot-password/?aId=30"));
			startActivity(myIntent);
		}
	}

	/**
	 * Checks both fields without stopping at the first failure, so the email and password can each
	 * show an error at once. It returns true if any check failed.
	 */
	private boolean getErrors() {

		Drawable d = getResources().getDrawable(R.drawable.exclaimation_mark);
		// The error icon is given 30 by 30 pixel bounds, because setError with a drawable uses the
		// bounds already set on it.
		d.setBounds(new Rect(0, 0, 30, 30));

		boolean anyErrors = false;

		// The trimmed email must be 1 to 150 characters, and only then is its format tested.
		// Example: an empty field fails the length test and never reaches isValidEmail.
		if (!(vEmailAddress.getText().toString().trim().length() <= 150 && vEmailAddress.getText().toString().trim().length() >= 1)) {
			vEmailAddress.setError(getResources().getString(R.string.email_error), d);
			anyErrors = true;
		} else {
			if (!appu.isValidEmail(vEmailAddress.getText().toString().trim())) {
				vEmailAddress.setError(getResources().getString(R.string.email_error), d);
				anyErrors = true;
			}
		}

		// The trimmed password must be 6 to 50 characters. Example: "abc" has length 3 and gets
		// the too-short error, while exactly 6 or 50 characters pass.
		if (vPassword.getText().toString().trim().length() < 6) {
			vPassword.setError(getResources().getString(R.string.password_too_short_error),
					d);
			anyErrors = true;
		}

		if (vPassword.getText().toString().trim().length() > 50) {
			vPassword.setError(getResources().getString(R.string.password_too_long_error),
					d);
			anyErrors = true;
		}

		return anyErrors;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard from whichever view holds focus, so it does not stay up after
		// leaving the screen.
		View view = ((Activity) mContext).getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onStart() {
		// Only defers to the base class.
		super.onStart();
	}
}
