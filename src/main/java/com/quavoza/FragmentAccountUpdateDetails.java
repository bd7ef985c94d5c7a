/*
 * Shows a form that either creates an account or edits the stored one, chosen by the IS_REGISTER
 * argument, and submits it through ApiUtils. onCreateView only inflates the layout and sets up the
 * helpers. onResume loads the country list, binds the spinners and field references, then fills
 * the form from the stored customer or, when registering, presets a default country. Picking a
 * country drives the state row: for US, CA and MX it is shown and refilled from a per-country
 * list, and for other countries it is hidden. The confirm button runs validation and then a
 * register or update call, and afterSave reacts to the result code that comes back.
 */
package com.quavoza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.quavoza.objects.CustomerObject;
import com.quavoza.utils.ApiUtils;
import com.quavoza.utils.AppUtils;
import com.quavoza.utils.Country;
import com.quavoza.utils.CountryState;
import com.quavoza.utils.DomParserExample;
import com.quavoza.utils.MySpinnerCountry;
import com.quavoza.utils.ResponseObject;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class FragmentAccountUpdateDetails extends Fragment implements OnClickListener {
	/**
	 * Argument key. True makes the form a registration form with a password row and a
	 * create-account button; false edits the stored customer.
	 */
	public static final String IS_REGISTER = "is_register";
	
	Context mContext;
	private Spinner vTitleSpinner, vCountrySpinner, vStateSpinner;
	private EditText vFirstName, vLastName, vEmailAddress, vAddressLine1, vAddressLine2, vPassword,
		vCity, vZipPostalCode, vTelephone;
	private Button vConfirmButton;
	private TableRow vPasswordRow, vStateRow;
	AppUtils appu;
	private boolean isRegister;
	/**
	 * Spinner items built from countryList and stateList at the same indexes, so a list index can
	 * be used directly as a spinner position.
	 */
	private MySpinnerCountry[] countryItems, stateItems;
	List<Country> countryList;
	/**
	 * Holds the states of the most recently loaded country. It starts empty in onResume and is
	 * replaced each time a US, CA or MX state list is loaded.
	 */
	List<CountryState> stateList;
	private ApiUtils apiu;
	private ArrayAdapter<MySpinnerCountry> adStates;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_account_update_details, container, false);
		// The caller must supply arguments; if IS_REGISTER is missing, getBoolean returns false
		// and the fragment opens in edit mode.
		isRegister = getArguments().getBoolean(IS_REGISTER);
		mContext = getActivity();
		appu = new AppUtils(mContext);
		apiu = new ApiUtils(mContext);
		// Hands this fragment to ApiUtils so that it keeps a reference back to this screen.
		apiu.setFragmentAccountUpdateDetails(this);
		
		SpannableString s = new SpannableString("My Account".toUpperCase());
        s.setSpan(new TypefaceSpan(mContext, "proxima-nova-regular.ttf"), 0, s.length(),
        		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((Activity) mContext).getActionBar().setTitle(s);		
		
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume(); 
		//scan the countries
		final DomParserExample dom = new DomParserExample((Activity) mContext, "countries");
		dom.runExample();

		// Copies each Country into a MySpinnerCountry holding its name and code at the same index,
		// so a spinner position maps back to countryList.
		countryList = dom.getCountries();
		countryItems = new MySpinnerCountry[countryList.size()];
		String tmpCountryName, tmpCountryValue;
		for(int i = 0; i < countryList.size(); i++) {
			tmpCountryName = countryList.get(i).getName();
			tmpCountryValue = countryList.get(i).getCode();
			countryItems[i] = new MySpinnerCountry(tmpCountryName, tmpCountryValue);
		}
		
		ArrayAdapter<MySpinnerCountry> adCountries = new ArrayAdapter<MySpinnerCountry>
			(mContext, R.layout.spinner_bello_left, countryItems);
		// Views are looked up through the Activity rather than rootView. This works because by
		// onResume the fragment's layout is attached to the Activity's view hierarchy.
		vTitleSpinner = (Spinner) ((Activity) mContext).findViewById(R.id.title_spinner);
		ArrayAdapter<CharSequence> adtitles = ArrayAdapter.createFromResource(mContext,
				R.array.titles_array, R.layout.spinner_bello_left);
		vTitleSpinner.setAdapter(adtitles);
		vCountrySpinner = (Spinner) ((Activity) mContext).findViewById(R.id.country_spinner);
		vCountrySpinner.setAdapter(adCountries);
		// Selection changes, including those made by setSelection below, reach
		// checkCountryForState, which shows or hides the state row.
		vCountrySpinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
		stateList = new ArrayList<CountryState>();
		// Must run before populateAccountDetails, which writes into the fields captured here.
		captureViews();
		if(!isRegister) {
			populateAccountDetails();
		}
		else {
			// Presets the country spinner to a fixed index and loads the US state list by its
			// code, rather than deriving the list from that selection.
			vCountrySpinner.setSelection(224);
			populateStatesSpinner("US");
		}
		((MainActivity) mContext).setDrawerHighlight(0, false);
	}
	
	/**
	 * Routes each country selection to checkCountryForState. An empty selection is ignored.
	 */
	public class MyOnItemSelectedListener implements OnItemSelectedListener {

	    @Override
	    public void onItemSelected(AdapterView<?> parent, View view, int pos,
	            long id) {
	    	checkCountryForState();
	        Slog.d("--", "onItemSelected");
	    }

		@Override
		public void onNothingSelected(AdapterView arg0) {
			
		}

	}
	
	/**
	 * Only US, CA and MX have state lists. For these the list is parsed from a resource named
	 * states- plus the lower-cased code (CA reads states-ca), and a new adapter replaces the state
	 * spinner's contents. Any other code leaves stateList and the spinner unchanged.
	 */
	private void populateStatesSpinner(String country) {
		Slog.d("country for state spinner: " + country);
	   	if("US".equals(country) || "CA".equals(country) || "MX".equals(country)) {
	    	String fileName = "states-" + country.toLowerCase();
	    	Slog.d("2 country for state spinner: " + country);
            final DomParserExample dom = new DomParserExample((Activity) mContext, fileName);
            dom.runExample();
            stateList = dom.getStates();
            Slog.d("dom.getStates()", dom.getStates().size() + " " + stateList.size());
            String tmpStateName, tmpStateValue;
            stateItems = new MySpinnerCountry[stateList.size()];
            for(int i = 0; i < stateList.size(); i++) {
            	tmpStateName = stateList.get(i).getName();
            	tmpStateValue = stateList.get(i).getCode();
            	stateItems[i] = new MySpinnerCountry(tmpStateName, tmpStateValue);
            }
            adStates = new ArrayAdapter<MySpinnerCountry>
			(mContext, R.layout.spinner_bello_left, stateItems);
            vStateSpinner = (Spinner) ((Activity) mContext).findViewById(R.id.state_spinner);
            vStateSpinner.setAdapter(adStates); 
            
	    }
	}
	
	/**
	 * Fills the form from the stored customer. The stored title is 1-based while spinner positions
	 * are 0-based, so title 2 selects position 1; save adds the 1 back.
	 */
	private void populateAccountDetails() {
		CustomerObject customer = new CustomerObject(mContext);
		vTitleSpinner.setSelection(customer.getTitle() - 1);
		vFirstName.setText(customer.getFirstName());
		vLastName.setText(customer.getLastName());
		vEmailAddress.setText(customer.getEmailAddress());
		vAddressLine1.setText(customer.getAddressLine1());
		vAddressLine2.setText(customer.getAddressLine2());
		vCity.setText(customer.getAddressLine3());
		vZipPostalCode.setText(customer.getPostcode());
		vTelephone.setText(customer.getTelephone());
		// Selects each country whose code equals the stored one, so the last match wins. With no
		// match the spinner keeps its current selection.
		for (int i = 0; i < countryList.size(); i++) {
			if(customer.getCountry().equals(countryList.get(i).getCode())) {
				vCountrySpinner.setSelection(i);
			}
		}		
	}
	
	/**
	 * Selects the stored customer's region by matching it against the codes in stateList. It must
	 * run after populateStatesSpinner has loaded the list for the current country.
	 */
	private void populateState() {
		CustomerObject customer = new CustomerObject(mContext);
		//set the state
		Slog.d("stateList size: " + stateList.size());
		for(int i = 0; i < stateList.size(); i++) {
			Slog.d("GB states", stateList.get(i).getCode() + " :  " + customer.getRegion());
			if(customer.getRegion().equals(stateList.get(i).getCode())) {
				vStateSpinner.setSelection(i);
				Slog.d("", "set selection");
			}
		}
	}
	
	/**
	 * Caches every form view. In register mode it also shows the password row and changes the
	 * button text.
	 */
	private void captureViews() {
		vTitleSpinner = (Spinner) ((Activity) mContext).findViewById(R.id.title_spinner);
		vFirstName = (EditText) ((Activity) mContext).findViewById(R.id.first_name_edittext);
		vLastName = (EditText) ((Activity) mContext).findViewById(R.id.last_name_edittext);
		vEmailAddress = (EditText) ((Activity) mContext).findViewById(R.id.email_address_edittext);
		vPassword = (EditText) ((Activity) mContext).findViewById(R.id.password_edittext);
		vAddressLine2 = (EditText) ((Activity) mContext).findViewById(R.id.address_line_2_edittext);
		vAddressLine1 = (EditText) ((Activity) mContext).findViewById(R.id.address_edittext);
		vCity = (EditText) ((Activity) mContext).findViewById(R.id.city_edittext);
		vZipPostalCode = (EditText) ((Activity) mContext).findViewById(R.id.zip_code_edittext);
		vCountrySpinner = (Spinner) ((Activity) mContext).findViewById(R.id.country_spinner);
		vTelephone = (EditText) ((Activity) mContext).findViewById(R.id.telephone_edittext);
		vConfirmButton = (Button) ((Activity) mContext).findViewById(R.id.submit);
		vConfirmButton.setOnClickListener(this);
		vPasswordRow = (TableRow) ((Activity) mContext).findViewById(R.id.password_row);
		vStateRow = (TableRow) ((Activity) mContext).findViewById(R.id.state_row);
		
		if(isRegister) {
			vPasswordRow.setVisibility(TableRow.VISIBLE);
			vConfirmButton.setText(R.string.create_account);
		}
	}
	
	/**
	 * Submits only when getErrors reports no problem. Otherwise the only feedback is the error
	 * marks that getErrors placed on the fields.
	 */
	private void save() {
		if(!getErrors()) {
			
			SharedPreferences settings = mContext.
					getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
			// The customer id comes from the private preferences file and defaults to 0 when none
			// is stored. Only the update call uses it.
			final int customerId = settings.getInt("id", 0);
			final String email = vEmailAddress.getText().toString().trim();

			// Converts the 0-based title position back to the 1-based value, so position 0 is sent
			// as 1.
			final String number = String.valueOf(vTitleSpinner.getSelectedItemPosition() + 1);
			final String firstName = vFirstName.getText().toString().trim();
			final String lastName = vLastName.getText().toString().trim();
			final String address1 = vAddressLine1.getText().toString().trim();
			final String address3 = vCity.getText().toString().trim();
			MySpinnerCountry country = (MySpinnerCountry) vCountrySpinner.getSelectedItem();
			final String countryLine = country.getValue();
			final String postCode = vZipPostalCode.getText().toString().trim();
			final String telephone = vTelephone.getText().toString().trim();
			final String password = vPassword.getText().toString().trim();
			final String address2 = vAddressLine2.getText().toString().trim();
			// Stays empty for countries without a state list. For US, CA and MX the selected
			// state's code is sent instead.
			String state = "";
			if("US".equals(countryLine) || "CA".equals(countryLine) || "MX".equals(countryLine)) {
				MySpinnerCountry stateObj = (MySpinnerCountry) vStateSpinner.getSelectedItem();
				state =  stateObj.getValue();
			}
			Slog.d("state: "  + state);
			// Registration sends the password and the update call does not. The remaining fixed
			// trailing arguments are the same in both calls.
			if(isRegister) {
		    	apiu.customerRegister(email, number, firstName, lastName, address1,
		    		address3, countryLine, postCode, telephone, password, "", address2, state, "0", "En");
			}
			else {
		    	apiu.customerUpdate(customerId, email, number, firstName, lastName, address1,
		    		address3, countryLine, postCode, telephone, "", address2, state, "0", "En");			
			}
		}
		else {
			Slog.d("errors");
		}
	}

	@Override
	public void onClick(View v) {
		save();
	}
	

	public interface RegisterClickListener {
		public void onRegisterClick(View v);
	}
	
	public interface EditAddressClickListener {
		public void onEditAddressClick(View v); 
	}

	/**
	 * Reads the API result code, and what counts as success depends on the mode. Registering
	 * succeeds when result is positive, updating when it is exactly 0, and either case closes this
	 * screen by popping the back stack immediately. A result of -1 shows a generic error and -2
	 * shows the server's error text. Any other value, such as 0 while registering, does nothing.
	 */
	public void afterSave(ResponseObject ro) {
		if((isRegister && ro.result > 0) || (!isRegister && ro.result == 0)) {
			Slog.d("popStack");
			 getFragmentManager().popBackStackImmediate();
		} 
		else if(ro.result == -1) {
			Toast.makeText(mContext, mContext.getString(R.string.error_msg), Toast.LENGTH_LONG).show();
		}
		else if (ro.result == -2) {
			Toast.makeText(mContext, mContext.getString(R.string.error) + "\n" + ro.error, 
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Runs on each country selection. For US, CA and MX it shows the state row, reloads the states
	 * and reselects the stored region; for other countries the row is hidden. Any exception is
	 * printed and reported to Crashlytics instead of escaping the spinner callback.
	 */
	private void checkCountryForState() {
		try {
			MySpinnerCountry c = (MySpinnerCountry) vCountrySpinner.getSelectedItem();
			if("US".equals(c.getValue()) || "CA".equals(c.getValue()) || "MX".equals(c.getValue())) {
				vStateRow.setVisibility(TableRow.VISIBLE);
				populateStatesSpinner(c.getValue());	
				populateState();
			}
			else {
				vStateRow.setVisibility(TableRow.GONE);
			}
			Slog.d("itemId: " + vCountrySpinner.getSelectedItemId());
		}
		catch(Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
	
	@SuppressLint("DefaultLocale")
	private boolean getErrors() {
		Resources resources = getResources();
		boolean error = false;
		Drawable exc = resources.getDrawable(R.drawable.exclaimation_mark);
		// setError with a Drawable uses the bounds already set on it, so the icon is given a 30 by
		// 30 pixel square here.
		exc.setBounds(new Rect(0, 0, 30,30));
		
		if((vFirstName.getText().toString().trim().length() > 150) || (vFirstName.getText().toString().trim().length() < 1)) {
			vFirstName.setError(resources.getString(R.string.first_name_error), exc);
			error = true;
			Slog.d("fn");
		}
		
		if((vLastName.getText().toString().trim().length() > 150) || (vLastName.getText().toString().trim().length() < 1)) {
			vLastName.setError(resources.getString(R.string.last_name_error), exc);
			error = true;
			Slog.d("ln");
		}
		
		if((vEmailAddress.getText().toString().trim().length() > 150) || (vEmailAddress.getText().toString().trim().length() < 1)) {
			vEmailAddress.setError(resources.getString(R.string.email_error), exc);
			error = true;
			Slog.d("em");
		}
		else if(!appu.isValidEmail(vEmailAddress.getText().toString().trim())) {
			vEmailAddress.setError(resources.getString(R.string.email_error), exc);
			error = true;
			Slog.d("em2");
		}
		
		if((isRegister) && (vPassword.getText().toString().trim().length() < 6)) {
			vPassword.setError(resources.getString(R.string.password_too_short_error), exc);
			error = true;
			Slog.d("pw");
		}
		else if((isRegister) && (vPassword.getText().toString().trim().length() > 50)) {
			vPassword.setError(resources.getString(R.string.password_too_long_error), exc);
			error = true;
		}
					
		if((vAddressLine1.getText().toString().trim().length() > 150) || (vAddressLine1.getText().toString().trim().length() < 1)) {
			vAddressLine1.setError(resources.getString(R.string.address_error), exc);
			error = true;
		}
									
		if((vCity.getText().toString().trim().length() > 150) || (vCity.getText().toString().trim().length() < 1)) {
			vCity.setError(resources.getString(R.string.city_error), exc);
			error = true;
		}
		
		if((vZipPostalCode.getText().toString().trim().length() > 100) || (vZipPostalCode.getText().toString().trim().length() < 1)) {
			vZipPostalCode.setError(resources.getString(R.string.zip_error), exc);
			error = true;
		}
		
		if((vTelephone.getText().toString().trim().length() > 150) || (vTelephone.getText().toString().trim().length() < 1)) {
			vTelephone.setError(resources.getString(R.string.telephone_error), exc);
			error = true;
		}
		
		// An empty state value is marked on the spinner's selected view and counts as an error.
		MySpinnerCountry c = (MySpinnerCountry) vCountrySpinner.getSelectedItem();
		if("US".equals(c.getValue()) || "CA".equals(c.getValue()) || "MX".equals(c.getValue())) {
			try {
				// A failure here, such as having no selected state item, is caught below and
				// reported, and error is left as it was.
				String state = ((MySpinnerCountry) vStateSpinner.getSelectedItem()).getValue().trim();
				Slog.d("error check country is us, state is " + state);
				if (state.isEmpty()) {
					Slog.d("error check state is empty " + state);
					error = true;
			        // The error is shown on the spinner's currently displayed item view, and its
			        // text is replaced with the message in red.
			        TextView errorText = (TextView)vStateSpinner.getSelectedView();
			        errorText.setError(resources.getString(R.string.state_error), exc);
			       
			        errorText.setTextColor(Color.RED);//just to highlight that this is an error
			        errorText.setText(resources.getString(R.string.state_error));
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		}
		
		return error;
	}	

	/**
	 * Runs whenever the screen leaves the foreground, including after afterSave pops it, so an
	 * open keyboard is not left over the next screen.
	 */
	@Override
	public void onPause() {	
		super.onPause();
		// Hide the soft keyboard if a view has focus
	    View view = ((Activity) mContext).getCurrentFocus();
	    if (view != null) {
	        InputMethodManager inputManager = (InputMethodManager) mContext
	                .getSystemService(Context.INPUT_METHOD_SERVICE); 
	        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }
	}

	
}
